/*
 * Exposes a set of callbacks that pages in the Tencent X5 WebView can call to open links, screens
 * and other apps, show toasts, trigger login, read a device identifier, save images and share to
 * WeChat. Each instance is bound to one Activity and its WebView. Some of these callbacks return
 * to native code on the UI thread through runOnUiThread before touching views, toasts or Glide.
 * Results flow back to the page only through loadURL, which calls the page's CL.success or CL.fail
 * with escaped string arguments. App-wide effects go through EventBus posts and ActivityManager
 * instead.
 */
package com.bratero.otkal.common

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.JavascriptInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Response
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.entity.EventBusData
import com.bratero.otkal.entity.ShareEntity
import com.bratero.otkal.extension.pushLogin
import com.bratero.otkal.extension.toast
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.utils.ActivityManager
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.Convert
import com.bratero.otkal.utils.DeviceUtils
import com.bratero.otkal.utils.FileUtils
import com.tencent.smtt.sdk.WebView
import com.yanzhenjie.permission.AndPermission
import com.zh.sdk.login.PlatformType
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.listener.ShareListener
import com.zh.sdk.login.share_media.ShareWebMedia
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus

/**
 * mContext is used both to start intents and as the Glide, permission and share context, so its
 * lifetime bounds every asynchronous callback below.
 */
class JsInterfaces(var mContext: Activity, var mWebView: WebView) {
    /**
     * Reports an outcome to the page by running CL.success or CL.fail with the function name and
     * payload as single-quoted JS strings. The call is posted to the WebView so loadUrl runs on
     * the view's thread whatever thread the caller is on.
     */
    fun loadURL(isSuccess: Boolean, funName: String, data: String) {
        mWebView.post {
            if (isSuccess) {
                mWebView.loadUrl("javascript:CL.success(${jsString(funName)},${jsString(data)})")
            } else {
                mWebView.loadUrl("javascript:CL.fail(${jsString(funName)},${jsString(data)})")
            }
        }
    }

    private fun jsString(value: String): String {
        val sb = StringBuilder("'")
        for (c in value) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9')) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return sb.append('\'').toString()
    }

    //跳转外链
    @JavascriptInterface
    fun extLoadUrl(url: String,isLogin: Boolean) {
        try {
            // When the page marks the link as needing login and no user is logged in, the login
            // screen opens instead and the URL is not opened.
            if (isLogin && !App.app.isLogin()) {
                mContext.pushLogin()
            } else {
                mContext.startActivity(
                        Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }
        } catch (e: Exception) {
            // Any failure, including a missing handler for the URL, is only logged.
            e.printStackTrace()
        }
    }

    //跳内部应用
    @JavascriptInterface
    fun push(url: String, title: String) {
        // Opens the URL in another in-app WebActivity on top of the current one rather than in
        // this WebView.
        mContext.startActivity(Intent(mContext, WebActivity::class.java)
                .putExtra(Constant.URL, url)
                .putExtra(Constant.TITLE, title))
    }

    //跳其他应用
    @JavascriptInterface
    fun pushOtherApp(url: String) {
        try {
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler is caught here, so other exceptions from startActivity reach
            // the caller.
            e.printStackTrace()
        }
    }

    //调登录
    @JavascriptInterface
    fun pushLogin() {
        mContext.pushLogin()
    }

    @JavascriptInterface
    fun pop() {
        mContext.finish()
    }

    @JavascriptInterface
    fun toasts(str: String) {
        // Interface methods are called off the main thread, so the toast is shown from the UI
        // thread.
        mContext.runOnUiThread { str.toast() }
    }

    @JavascriptInterface
    fun refreshUserInfo() {
        EventBus.getDefault().post(Constant.EVENT_BUS_REFRESH_USER_INFO)
    }


    @JavascriptInterface
    fun backToHome(index: Int) {
        // The back stack is cleared before the tab index is posted, so the remaining screen
        // receives the event.
        ActivityManager.get().popAllActivityToOne()
        EventBus.getDefault().post(EventBusData(Constant.EVENT_BUS_HOME_INDEX, index))
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun getDeviceid(): String {
        val imei = DeviceUtils.getIMEI(mContext)
        val imsi = DeviceUtils.getImsi(mContext)
        val deviceId = DeviceUtils.getDeviceId(mContext)
        // Null Android id and MAC are turned into empty strings so the blank checks below can run
        // on them.
        val androidId = DeviceUtils.getAndroidId(mContext) ?: ""
        val mac = DeviceUtils.getMac(mContext) ?: ""

        return if (!imei.isNullOrBlank()) {
            imei
        } else if (!imsi.isBlank()) {
            imsi
        } else if (!deviceId.isNullOrBlank()) {
            deviceId
        } else if (!androidId.isBlank()) {
            androidId
        } else if (!mac.isBlank()) {
            mac.replace(":", "")
        } else {
            ""
        }
    }


    @JavascriptInterface
    fun saveMediaToAlbum(url: String, title: String) {
        // Glide requests are started from the UI thread, so the whole download is started there.
        mContext.runOnUiThread {
            Glide.with(mContext)
                    .downloadOnly()
                    .load(url)
                    .listener(object : RequestListener<File> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                            e?.printStackTrace()
                            mContext.getString(R.string.save_error).toast()
                            // Returning false lets Glide still pass the failure on to its target.
                            return false
                        }

                        override fun onResourceReady(resource: File, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // Storage permission is requested only after the download succeeds,
                            // and a denial shows the same error as a failed download.
                            AndPermission.with(mContext)
                                    .runtime()
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .rationale(RuntimeRationale())
                                    .onGranted {
                                        FileUtils.saveBitmap(BitmapFactory.decodeFile(resource.path))
                                        // On success the page-supplied title is shown as the toast
                                        // text.
                                        title.toast()
                                    }
                                    .onDenied {
                                        mContext.getString(R.string.save_error).toast()
                                    }
                                    .start()

                            return false
                        }
                    })
                    .preload()
        }
    }

    @JavascriptInterface
    fun share(json: String, type: String) {
        // Only the exact value "session" shares to a WeChat chat; any other value shares to WeChat
        // Moments.
        val platformType = if (type == "session") {
            PlatformType.WEIXIN
        } else {
            PlatformType.WEIXIN_CIRCLE
        }
        mContext.runOnUiThread {
            // A blank JSON string does nothing and gives no toast.
            if (json.isNotBlank()) {
                var entity = Convert.fromJson(json, ShareEntity::class.java)
                // The thumbnail image at titlepic is downloaded first. Either callback then builds
                // the same web share from the entity, and only the thumbnail differs.
                OkGo.get<File>(entity.titlepic)
                        .execute(object : FileCallback() {
                            override fun onSuccess(response: Response<File>?) {
                                val shareMedia = ShareWebMedia()
                                shareMedia.title = entity.title
                                shareMedia.webPageUrl = entity.url
                                shareMedia.description = entity.description
                                // A null response falls back to the bundled logo as the thumbnail.
                                if (response != null) {
                                    shareMedia.thumb = BitmapFactory.decodeFile(response.body().path)
                                } else {
                                    shareMedia.thumb = BitmapFactory.decodeResource(mContext.resources, R.mipmap.logo, null)
                                }

                                try {
                                    SocialApi.get(mContext).doShare(mContext, platformType, shareMedia, shareListener)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    mContext.getString(R.string.share_error).toast()
                                }
                            }

                            // If the download fails the share still goes ahead with the logo as
                            // thumbnail.
                            override fun onError(response: Response<File>?) {
                                val shareMedia = ShareWebMedia()
                                shareMedia.title = entity.title
                                shareMedia.webPageUrl = entity.url
                                shareMedia.description = entity.description
                                shareMedia.thumb = BitmapFactory.decodeResource(mContext.resources, R.mipmap.logo, null)
                                try {
                                    SocialApi.get(mContext).doShare(mContext, platformType, shareMedia, shareListener)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    mContext.getString(R.string.share_error).toast()
                                }
                            }
                        })
            }
        }
    }

    /**
     * The getter builds a new listener each time it is read. Each listener only maps the share
     * result to a toast.
     */
    private val shareListener: ShareListener
        get() = object : ShareListener {
            override fun onComplete(platformType: PlatformType) {
                mContext.getString(R.string.share_success).toast()
            }

            override fun onError(platformType: PlatformType, message: String) {
                mContext.getString(R.string.share_error).toast()
            }

            override fun onCancel(platformType: PlatformType) {
                mContext.getString(R.string.cancel_share).toast()
            }
        }

    @JavascriptInterface
    fun postMessage(json: String) {
    }

}

/*
 * Shows a web page whose address and fallback title come from the starting Intent. configData
 * builds the X5WebView in code and adds it to the layout. It then attaches the progress and
 * navigation clients, loads the address and hooks a layout listener on the window. The navigation
 * client keeps http(s) links in the view, hands other schemes to outside apps, and may replace the
 * toolbar title once a page finishes. onDestroy detaches and destroys the view made in configData.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.MyWebChromeClient
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.logD
import com.bratero.otkal.ui.view.X5WebView
import com.bratero.otkal.utils.Constant
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*

/*
*
* Description: 通用的Webview类
*
* */
class WebActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mWebView: X5WebView
    var url = ""
    var title = ""

    override fun configView() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        iv_back.setOnClickListener(this)
    }

    override fun configData() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        mWebView = X5WebView(this)
        // addView gives the child default layout params, so the height and width set below depend
        // on this call coming first.
        ll.addView(mWebView)
        mWebView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mWebView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Missing extras become empty strings, so the title and the load call never receive null.
        title = intent.getStringExtra(Constant.TITLE) ?: ""
        url = intent.getStringExtra(Constant.URL) ?: ""
        mWebView.webChromeClient = MyWebChromeClient(this, progress, mWebView)
        tv_title.text = title
        logD(url, "WebActivity")
        mWebView.loadUrl(url)
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                logD(url, "X5WebView")
                // This tests containment, not the prefix, so a custom-scheme link with an http
                // address in its query still stays in the web view.
                if (url.contains("http://") || url.contains("https://")) {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                logD(url, "X5WebView")
                try {
                    // Clearing component and selector leaves the Intent to resolve only by its
                    // data and BROWSABLE category.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    startActivity(intent)
                } catch (e: Exception) {
                    // When no app handles the scheme, the failure is only printed, and true below
                    // still keeps the web view from loading it.
                    e.printStackTrace()
                }
                return true
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                val pageTitle = webView?.title ?: ""
                // The page title replaces the Intent title only if it has at most 20 characters
                // and contains none of the filtered strings; otherwise the Intent title stays.
                if (pageTitle.length <= 20) {
                    //过滤掉非法title
                    if (!(pageTitle.contains("a.xirok.com") || pageTitle.contains("http://") || pageTitle.contains(
                            "https://"
                        ))
                    ) {
                        logD(pageTitle, "WebActivity.kt")
                        tv_title.text = pageTitle;
                    }

                }
            }
        }

        //全屏视频
        if (mWebView.x5WebViewExtension != null) {
            val data = Bundle();
            data.putBoolean("supportLiteWnd", false);
            mWebView.x5WebViewExtension.invokeMiscMethod("setVideoParams", data)
        }

        //隐藏带"下载"文字的视图的父布局
        window.decorView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val list: ArrayList<View> = ArrayList()
            // This runs on every layout change, so matching views that appear later are still
            // caught, but only the parent of the first match is hidden.
            window.decorView.findViewsWithText(list, "下载", View.FIND_VIEWS_WITH_TEXT)
            if (list.size > 0 && list[0].parent != null) {
                (list[0].parent as View).gone()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_back) {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {

    }

    override fun onDestroy() {
        // The view is detached from the layout before it is destroyed, and both steps run before
        // super.onDestroy.
        ll.removeView(mWebView)
        mWebView.destroy()
        super.onDestroy()
    }
}

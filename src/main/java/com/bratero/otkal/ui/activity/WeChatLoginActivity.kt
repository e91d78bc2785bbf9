/*
 * Runs a WeChat sign-in with no form of its own. onCreate shows a loading state and starts OAuth,
 * and the returned code is exchanged for an access token. The token is then used to fetch the
 * user's profile, and that profile is signed and sent to the app server through LoginPresenter.
 * Both WeChat replies go to callbacks of one type, which picks its branch by the fields the reply
 * contains. Errors and cancels hide loading, show a message and finish the activity, while server
 * success sets result 200. The activity is pushed onto ActivityManager in onCreate and popped in
 * onDestroy.
 */
package com.bratero.otkal.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.LanguageManager
import com.bratero.otkal.contract.LoginContract
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.logD
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.LoginPresenter
import com.bratero.otkal.utils.ActivityManager
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.GenerateSignUtils
import com.zh.sdk.login.PlatformType
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.api.WXApi
import com.zh.sdk.login.listener.AuthListener
import java.util.TreeMap

class WeChatLoginActivity : Activity(), LoginContract.View {
    private lateinit var mLoginPresenter: LoginPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_we_chat_login)
        StatusBarCompat.setTranslucent(window,true)
        ActivityManager.get().pushActivity(this)
        loading()
        mLoginPresenter = LoginPresenter(this)
        mLoginPresenter.setTag(this)

        SocialApi.get(this).doOauthVerify(this, PlatformType.WEIXIN, loginListener())
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the one LanguageManager returns, so strings read here, such
        // as the toast texts, resolve through it.
        super.attachBaseContext(LanguageManager.updateLanguage(newBase))
    }

    private fun loginListener(): AuthListener {
        return object : AuthListener {
            override fun onComplete(platformType: PlatformType, map: Map<String, String>) {
                Log.d("LoginActivity", "code received")
                // The authorization code from the OAuth result is exchanged for a token, and the
                // reply arrives in getWXApiListener's onComplete.
                WXApi.getAccessToken(Constant.WX_APP_ID, Constant.WX_APP_SECRET, map["code"], getWXApiListener())
            }

            override fun onError(platformType: PlatformType, errMsg: String) {
                Log.e("LoginActivity", errMsg)
                hideLoading()
                getString(R.string.wx_login_error).toast()
                finish()
            }

            override fun onCancel(platformType: PlatformType) {
                hideLoading()
                getString(R.string.wx_login_cancel).toast()
                finish()
            }
        }
    }

    private fun getWXApiListener(): WXApi.Callback {
        return object : WXApi.Callback {
            override fun onComplete(map: Map<String, String>) {
                // first answer carries the access token, second one the user info
                if (!map["access_token"].isNullOrBlank()) {
                    // A new listener of the same kind takes the user-info reply, which carries a
                    // unionid but no access_token and so takes the branch below.
                    WXApi.getUserInfo(map["openid"], map["access_token"], getWXApiListener())
                } else if (!map["unionid"].isNullOrBlank()) {
                    map.toString().logD()
                    // TreeMap keeps the keys sorted by name, so GenerateSignUtils sees them in the
                    // same order whatever order they are put in.
                    val params = TreeMap<String, String>()
                    params["unionid"] = map["unionid"]?:""
                    params["openid"] = map["openid"]?:""
                    params["nickname"] = map["nickname"]?: ""
                    params["avatar"] = map["headimgurl"]?:""
                    // Unix time in whole seconds, so 9999 ms gives "9".
                    params["timestamp"] = (System.currentTimeMillis() / 1000).toString()
                    params["elang"] = ConfigManager.getInstance().languageStr
                    // The signature is computed before its own key is added, so it covers only the
                    // fields above.
                    params["sign"] = GenerateSignUtils.getSignStr(params)

                    // The outcome comes back through onLoginSuccess or showApiError.
                    mLoginPresenter.threadLogin(params)
                }
            }

            override fun onError(msg: String?) {
                hideLoading()
                getString(R.string.wx_login_error).toast()
                msg?.logE()
                finish()
            }
        }
    }

    override fun onLoginSuccess() {
        hideLoading()
        getString(R.string.login_success).toast()
        // 200 is the result code the calling screen receives for a completed login.
        setResult(200)
        ActivityManager.get().popAllActivityToOne()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("WeChatLoginActivity")
        e.msg.toast()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter here stops it from calling back into this activity once the
        // screen is gone.
        mLoginPresenter.detachView()
        ActivityManager.get().popActivity(this)
    }
}

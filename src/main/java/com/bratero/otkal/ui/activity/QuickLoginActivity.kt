/*
 * Runs a one-tap login through the JVerification SDK and passes the SDK's result string to
 * LoginPresenter. onCreate registers the screen with ActivityManager, shows loading and builds the
 * presenter before quickLogin starts, because the SDK callback calls mLoginPresenter.quick. The
 * presenter answers through onLoginSuccess or showApiError. onDestroy detaches the presenter,
 * dismisses the SDK page and unregisters the screen.
 */
package com.bratero.otkal.ui.activity

import android.content.Context
import android.os.Bundle
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.VerifyListener
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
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
import com.bratero.otkal.utils.JVerifyUIConfigUtils
import android.app.Activity

/**
 * 一键登录
 */
class QuickLoginActivity : Activity(), LoginContract.View {

    private lateinit var mLoginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_login)
        StatusBarCompat.setTranslucent(window, true)
        ActivityManager.get().pushActivity(this)
        loading(this)
        mLoginPresenter = LoginPresenter(this)
        mLoginPresenter.setTag(this)
        quickLogin()
    }

    /**
     * Wraps the base context through LanguageManager so this screen's resources follow the app's
     * chosen language.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageManager.updateLanguage(base))
    }

    private fun quickLogin() {
        // If the SDK reports verification unavailable, the screen closes at once with a network
        // hint and no exit animation, and loginAuth is never called.
        val enable = JVerificationInterface.checkVerifyEnable(this)
        if (!enable) {
            hideLoading()
            getString(R.string.check_network_hint).toast()
            finish()
            overridePendingTransition(0, 0)
            return
        }

        JVerifyUIConfigUtils.setUIConfig(this)
        JVerificationInterface.loginAuth(this, false, VerifyListener { code, content, operator ->
            hideLoading()
            // Only code 6000 goes on: loading is shown again and content goes to the presenter.
            // Any other code is only logged and the screen stays open.
            if (code == 6000) {
                logD("code=$code ,operator=$operator", "LoginActivity")
                loading()
                mLoginPresenter.quick(content)
            } else {
                logE("code=$code, message=$content", "LoginActivity")
            }
        }, object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String) {
                logD("[onEvent]. [$cmd]message=$msg", "QuickLoginActivity")
                // Event 1 also closes this screen, with no animation.
                if (cmd == 1) {
                    hideLoading()
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        })
    }

    override fun onLoginSuccess() {
        JVerificationInterface.dismissLoginAuthActivity()
        hideLoading()
        getString(R.string.login_success).toast()
        // Result 200 is set before ActivityManager reduces the stack to one activity.
        setResult(200)
        ActivityManager.get().popAllActivityToOne()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        logE(e.toString(), "QuickLoginActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginPresenter.detachView()
        JVerificationInterface.dismissLoginAuthActivity()
        ActivityManager.get().popActivity(this)
    }
}

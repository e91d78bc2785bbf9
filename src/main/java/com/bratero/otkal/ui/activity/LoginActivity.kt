/*
 * Runs the phone-and-password sign-in screen. Every tap goes through one onClick dispatcher, and
 * both input fields report to onTextChange, which keeps the login button's enabled state in step
 * with the input. A login tap shows a loading indicator and hands the two strings to
 * LoginPresenter, which answers through onLoginSuccess or showApiError. Each of those hides the
 * indicator again. The presenter is held from configData until onDestroy detaches it.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.contract.LoginContract
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.push
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.LoginPresenter
import com.bratero.otkal.utils.ActivityManager
import com.bratero.otkal.utils.TextChangeListener
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener, TextChangeListener.TextChange,
    LoginContract.View {

    // Read by onClick and onDestroy, so configData must have set it before either runs.
    private lateinit var mLoginPresenter: LoginPresenter

    override fun getLayoutId() = R.layout.activity_login

    override fun initData() {}

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        iv_back.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_wechat_login.setOnClickListener(this)
        iv_clear_phone.setOnClickListener(this)
        iv_read_password.setOnClickListener(this)
        tv_find_password.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_quick_login.setOnClickListener(this)
        // Each field gets its own listener that passes the field back, so onTextChange can tell
        // the two apart by view id.
        et_phone.addTextChangedListener(TextChangeListener(et_phone, this))
        et_password.addTextChangedListener(TextChangeListener(et_password, this))
    }

    override fun configData() {
        mLoginPresenter = LoginPresenter(this)
        mLoginPresenter.setTag(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_register -> {
                push(this@LoginActivity, RegisterActivity::class.java)
            }
            R.id.tv_wechat_login -> {
                startActivity(Intent(this@LoginActivity, WeChatLoginActivity::class.java))
            }
            R.id.tv_find_password -> {
                push(this@LoginActivity, FindPasswordActivity::class.java)
            }
            R.id.iv_clear_phone -> {
                et_phone.setText("")
            }
            R.id.iv_read_password -> {
                // Any type other than the visible variation counts as hidden, so the first tap
                // always switches to it.
                if (et_password.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // Back to hidden: the text class plus the password variation masks the
                    // characters, and the closed-eye icon is shown.
                    et_password.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                    iv_read_password.setImageResource(R.mipmap.ic_read_close)
                    // Both branches move the cursor after the last character so it stays at the
                    // end across the type change.
                    et_password.setSelection(et_password.text.length)
                } else {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    iv_read_password.setImageResource(R.mipmap.ic_read_password)
                    et_password.setSelection(et_password.text.length)
                }
            }
            R.id.btn_login -> {
                // The indicator shown here is closed by whichever of onLoginSuccess or
                // showApiError the presenter calls.
                loading(this)
                mLoginPresenter.login(et_phone.text.toString(), et_password.text.toString())
            }
            R.id.tv_quick_login -> {
                // When ActivityManager already records a QuickLoginActivity, this screen just
                // finishes instead of starting a second one.
                if (ActivityManager.get().isExistActivity(QuickLoginActivity::class.java)) {
                    finish()
                } else {
                    startActivity(Intent(this@LoginActivity, QuickLoginActivity::class.java))
                }
            }
        }
    }

    override fun onTextChange(view: View, s: String) {
        if (view.id == R.id.et_phone) {
            // Text is 15 sp while the field has content and 13 sp when empty, and the clear icon
            // only shows with content.
            et_phone.textSize = if (s.isNotEmpty()) 15f else 13f
            iv_clear_phone.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
        } else if (view.id == R.id.et_password) {
            et_password.textSize = if (s.isNotEmpty()) 15f else 13f
        }
        // Recomputed from both fields on every change, not only the edited one. For example, a
        // filled phone with password "abc12" (5 chars) stays disabled, and "abc123" enables the
        // button.
        btn_login.isEnabled =
            !(et_phone.text.isNullOrEmpty() || et_password.text.isNullOrEmpty() || et_password.text.toString().length < 6)
    }

    override fun onLoginSuccess() {
        hideLoading()
        getString(R.string.login_success).toast()
        // Reports result code 200 to a screen that started this one for a result.
        setResult(200)
        ActivityManager.get().popAllActivityToOne()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // The full exception goes to the log under the LoginActivity tag, while the user only sees
        // its msg.
        e.toString().logE("LoginActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginPresenter.detachView()
    }

}

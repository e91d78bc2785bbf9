/*
 * Drives phone registration: the user requests an SMS code through SendMsgCodePresenter and
 * submits phone, password and code through RegisterPresenter. Every text change decides again
 * whether the register button may be enabled, and every click first hides the keyboard. A
 * successful code send disables the code button and starts a 60-second countdown that enables it
 * again. Presenters are created in configData and detached in onDestroy, which also cancels the
 * timer.
 */
package com.bratero.otkal.ui.activity

import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.contract.RegisterContract
import com.bratero.otkal.contract.SendMsgCodeContract
import com.bratero.otkal.extension.hideSoftKeyboard
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.RegisterPresenter
import com.bratero.otkal.presenter.SendMsgCodePresenter
import com.bratero.otkal.utils.ActivityManager
import com.bratero.otkal.utils.TextChangeListener
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity: BaseActivity(),View.OnClickListener,SendMsgCodeContract.View,
    RegisterContract.View, TextChangeListener.TextChange {
    private lateinit var mRegisterPresenter: RegisterPresenter
    private lateinit var mSendMsgCodePresenter: SendMsgCodePresenter

    // Counts down 60 s in 1 s steps. The label shows whole seconds left, so 59,400 ms remaining
    // shows 59. onFinish restores the plain label, enables the button and resets its colour.
    private val mCountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.text = getString(R.string.resend) + "（" + (millisUntilFinished / 1000).toString() + "S）"
        }

        override fun onFinish() {
            tv_get_code.text = getString(R.string.resend)
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this@RegisterActivity, R.color.app_color))
        }
    }


    override fun getLayoutId() = R.layout.activity_register

    override fun configView() {
        tv_get_code.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_read_password.setOnClickListener(this)
        iv_clear_phone.setOnClickListener(this)
        et_phone.addTextChangedListener(TextChangeListener(et_phone, this))
        et_password.addTextChangedListener(TextChangeListener(et_password, this))
        et_code.addTextChangedListener(TextChangeListener(et_code, this))
        et_phone.requestFocus()
    }

    override fun configData() {
        mSendMsgCodePresenter = SendMsgCodePresenter(this)
        mSendMsgCodePresenter.setTag(this)
        mRegisterPresenter = RegisterPresenter(this)
        mRegisterPresenter.setTag(this)
    }

    override fun initData() {

    }

    override fun onClick(view: View?) {
        hideSoftKeyboard()
        when (view?.id) {
            R.id.iv_back, R.id.tv_login -> finish()
            R.id.btn_register -> {
                // There is no check here: the button is clickable only after onTextChange enables
                // it. Loading is cleared by onRegisterSuccess or showApiError.
                loading(this@RegisterActivity)
                val phone = et_phone.text.toString()
                val password = et_password.text.toString()
                val code = et_code.text.toString()
                mRegisterPresenter.register(phone, password, code)
            }

            R.id.tv_get_code -> {
                // Requesting a code needs exactly 11 characters in the phone field. Any other
                // length shows a hint and sends nothing.
                if (TextUtils.isEmpty(et_phone.text) || et_phone.text.length != 11) {
                    getString(R.string.please_enter_a_correct_phone_number).toast()
                    return
                }
                loading(this@RegisterActivity)
                mSendMsgCodePresenter.sendCode(et_phone.text.toString(), "reg")
            }
            R.id.iv_clear_phone -> et_phone.setText("")
            R.id.iv_read_password -> {
                // The visible state is set as the bare visible-password variation, which is what
                // this equality test matches. The hidden state restores class text plus the
                // password variation. Both branches put the cursor back at the end of the text.
                if (et_password.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    et_password.inputType =
                        InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                    iv_read_password.setImageResource(R.mipmap.ic_read_close)
                    et_password.setSelection(et_password.text.length)
                } else {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    iv_read_password.setImageResource(R.mipmap.ic_read_password)
                    et_password.setSelection(et_password.text.length)
                }
            }
            else -> {
            }
        }
    }

    override fun onTextChange(view: View, s: String) {
        if (view.id == R.id.et_phone) {
            // INVISIBLE rather than GONE keeps the clear icon's space in the layout while the
            // phone field is empty.
            iv_clear_phone.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
        }
        // Enabled only for an 11-character phone, a code of at least 4 and a password of at least
        // 6. For example, an 11-digit phone, code 123 and password abcdef stay disabled, because
        // the code has 3.
        btn_register.isEnabled = et_phone.text.isNotEmpty() && et_phone.length() == 11 && et_code.text.isNotEmpty() && et_code.text.toString().length >= 4 && et_password.text.isNotEmpty() && et_password.text.toString().length >= 6
    }

    override fun onSendSuccess(data: String) {
        getString(R.string.send_success).toast()
        hideLoading()
        // The button stays disabled and grey until the countdown's onFinish enables it.
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        mCountDownTimer.start()
    }

    override fun onRegisterSuccess(data: String) {
        hideLoading()
        getString(R.string.register_success).toast()
        // On success, ActivityManager reduces the activity stack to one entry instead of only this
        // screen finishing.
        ActivityManager.get().popAllActivityToOne()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        logE(e.toString(), "RegisterActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRegisterPresenter.detachView()
        mSendMsgCodePresenter.detachView()
        // Cancelling stops onTick and onFinish from writing to tv_get_code after the screen is
        // destroyed.
        mCountDownTimer.cancel()
    }

}

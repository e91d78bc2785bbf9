/*
 * Lets a user reset a password with a phone number, an SMS code and a new password. The get-code
 * click checks the phone length and sends a code request with the "findpass" purpose through
 * SendMsgCodePresenter. On success it disables that button and starts a 60-second countdown that
 * turns the button back on. The done button is enabled only by the checks in onTextChange, and it
 * posts the three fields to Api.FIND_PASSWORD through CommonPresenter. Both presenters are created
 * in configData and detached in onDestroy, where the timer is also cancelled.
 */
package com.bratero.otkal.ui.activity

import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.lzy.okgo.model.HttpParams
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.contract.CommonContract
import com.bratero.otkal.contract.SendMsgCodeContract
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.hideSoftKeyboard
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.CommonPresenter
import com.bratero.otkal.presenter.SendMsgCodePresenter
import com.bratero.otkal.utils.TextChangeListener
import kotlinx.android.synthetic.main.activity_find_password.*

/**
 * 找回密码
 */
class FindPasswordActivity : BaseActivity(), View.OnClickListener, SendMsgCodeContract.View,
        CommonContract.View, TextChangeListener.TextChange {

    // Runs for 60000 ms and ticks every 1000 ms. Integer division puts whole seconds in the label,
    // so 45500 ms left shows 45S. onFinish puts back the plain label, the enabled state and
    // app_color, which onSendSuccess changed.
    private val mCountDownTimer = object : CountDownTimer(60 * 1000, 1000) {

        override
        fun onTick(millisUntilFinished: Long) {
            tv_get_code.text = getString(R.string.resend) + "（${millisUntilFinished / 1000}S）"
        }

        override
        fun onFinish() {
            tv_get_code.text = getString(R.string.resend)
            tv_get_code.isEnabled = true
            tv_get_code.setTextColor(ContextCompat.getColor(this@FindPasswordActivity, R.color.app_color))
        }
    }

    private lateinit var mSendMsgCodePresenter: SendMsgCodePresenter
    private lateinit var mCommonPresenter: CommonPresenter


    override fun getLayoutId(): Int = R.layout.activity_find_password

    override fun configView() {
        tv_title.text = getString(R.string.retrieve_password)
        iv_back.setOnClickListener(this)
        tv_get_code.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        iv_read_password.setOnClickListener(this)
        iv_clear_phone.setOnClickListener(this)

        et_phone.addTextChangedListener(TextChangeListener(et_phone, this))
        et_password.addTextChangedListener(TextChangeListener(et_password, this))
        et_code.addTextChangedListener(TextChangeListener(et_code, this))
        et_phone.requestFocus()
    }

    override fun initData() {

    }

    override fun configData() {
        mSendMsgCodePresenter = SendMsgCodePresenter(this)
        mSendMsgCodePresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    override fun onClick(v: View?) {
        // The keyboard is hidden on every click, before any branch runs.
        hideSoftKeyboard()
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_get_code -> {
                // Only the length is checked here, so any 11 characters pass and the content is
                // not tested.
                if (et_phone.text.isNullOrEmpty() || et_phone.text.length != 11) {
                    getString(R.string.please_enter_a_correct_phone_number).toast()
                    return
                }
                loading()
                // loading is cleared in onSendSuccess or showApiError, whichever one the presenter
                // calls.
                mSendMsgCodePresenter.sendCode(et_phone.text.toString(), "findpass")

            }
            R.id.iv_clear_phone -> {
                et_phone.setText("")
            }
            R.id.btn_done -> {
                // The field values are sent exactly as typed. Their lengths were already checked
                // by onTextChange before this button could be enabled.
                loading()
                val params = HttpParams()
                params.put("username", et_phone.text.toString())
                params.put("password", et_password.text.toString())
                params.put("code", et_code.text.toString())
                mCommonPresenter.option(Api.FIND_PASSWORD, params)
            }
            R.id.iv_read_password -> {    // 登录密码
                // Toggles between two input types. Any value other than the visible variation takes
                // the else branch and becomes it. After each switch the caret is put back at the
                // end of the text.
                if (et_password.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    et_password.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                    iv_read_password.setImageResource(R.mipmap.ic_read_close)
                    et_password.setSelection(et_password.text.length)
                } else {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    iv_read_password.setImageResource(R.mipmap.ic_read_password)
                    et_password.setSelection(et_password.text.length)
                }
            }
        }
    }

    // Called on every edit of the phone, code or password field. For example, with an 11-character
    // phone number and the code 1234, the password abc12 keeps the button off because it is under
    // 6 characters, and abc123 turns it on.
    override fun onTextChange(view: View, s: String) {
        if (view.id == R.id.et_phone) {
            iv_clear_phone.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
        }
        btn_done.isEnabled = !(et_phone.text.isNullOrEmpty() || et_phone.length() != 11 ||
                et_code.text.isNullOrEmpty() || et_code.text.toString().length < 4 ||
                et_password.text.isNullOrEmpty() || et_password.text.toString().length < 6)
    }

    // The button stays disabled and grey until the countdown's onFinish turns it back on.
    override fun onSendSuccess(data: String) {
        getString(R.string.send_success).toast()
        hideLoading()
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.font_sub_gray))
        mCountDownTimer.start()
    }

    // The server's text is shown as a toast, and then the page closes.
    override fun onOptionSuccess(data: String) {
        hideLoading()
        data.toast()
        finish()
    }

    override
    fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("FindPasswordActivity")
        // Every API failure hides the loading view and shows the exception message. The full
        // exception is written to the log under this class's tag.
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonPresenter.detachView()
        mSendMsgCodePresenter.detachView()
        // Cancelling stops further onTick and onFinish calls, which would otherwise touch
        // tv_get_code after the page is destroyed.
        mCountDownTimer.cancel()
    }
}

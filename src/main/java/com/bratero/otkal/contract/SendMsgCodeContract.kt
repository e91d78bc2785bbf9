/*
 * Asks for a code to be sent to a phone, with the type passed as a String.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract

interface SendMsgCodeContract {

    interface View : BaseContract.BaseView {
        fun onSendSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun sendCode(phone: String, type: String)
    }
}

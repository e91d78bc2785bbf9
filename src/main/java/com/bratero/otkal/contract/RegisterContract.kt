/*
 * Takes phone, password and code in one register call, and the view receives a String on success.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract

interface RegisterContract {

    interface View : BaseContract.BaseView {
        fun onRegisterSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun register(phone: String, password: String, code: String)
    }
}

/*
 * Offers three ways to log in: by username and password, by a sorted parameter map, or by a token,
 * all reported through onLoginSuccess.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import java.util.SortedMap

interface LoginContract {

    interface View : BaseContract.BaseView {
        fun onLoginSuccess()
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun login(username: String, password: String)
        fun threadLogin(params: SortedMap<String, String>)
        fun quick(loginToken: String)
    }
}

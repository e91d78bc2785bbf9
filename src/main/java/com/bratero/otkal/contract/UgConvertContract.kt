/*
 * Sends one String to convertUg and gets a String back through onConvertData.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract

interface UgConvertContract {

    interface View : BaseContract.BaseView {
        fun onConvertData(str: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun convertUg(str: String)
    }
}

/*
 * Pairs a presenter that takes any URL with HttpParams with a view that receives the reply only as
 * a String.
 */
package com.bratero.otkal.contract

import com.lzy.okgo.model.HttpParams
import com.bratero.otkal.base.BaseContract

interface CommonContract {

    interface View : BaseContract.BaseView {
        fun onOptionSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun option(url: String, params: HttpParams)
    }
}

/*
 * Declares the contracts: presenters attach, detach and take a request tag; views receive API
 * errors.
 */
package com.bratero.otkal.base

import com.bratero.otkal.http.ApiException

interface BaseContract {
    interface BasePresenter<in T> {
        fun attachView(view: T)
        fun detachView()
        fun setTag(obj: Any)
    }

    interface BaseView{
        fun showApiError(e: ApiException)
    }
}

/*
 * Requests an exam result by Long id and Int type, and the view receives it as an untyped
 * String-keyed map.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract

interface ExamResultContract {

    interface View : BaseContract.BaseView {
        fun onQueryExamResult(data: Map<String, Any>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun queryExamResult(id: Long, type: Int)
    }
}

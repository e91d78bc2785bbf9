/*
 * Has the same shape as CollectContract, with chapter query and clear requests keyed by an Int
 * type and matching view callbacks.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.SpecialChapterEntity

interface ErrorQuestionContract {

    interface View : BaseContract.BaseView {
        fun onQueryChapter(data: SpecialChapterEntity)

        fun onClearSuccess()
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        fun queryChapter(type: Int)

        fun clearError(type: Int)
    }
}

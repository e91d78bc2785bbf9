/*
 * Declares a view with a chapter-result callback and a clear-success callback, and a presenter
 * whose two requests both take an Int type.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.SpecialChapterEntity

interface CollectContract {

    interface View : BaseContract.BaseView {
        fun onQueryChapter(data: SpecialChapterEntity)

        fun onClearSuccess()
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        fun queryChapter(type: Int)

        fun clearCollect(type: Int)
    }
}

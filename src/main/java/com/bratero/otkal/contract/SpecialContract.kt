/*
 * Queries chapters by Int type, but unlike CollectContract its view receives only a list of
 * SpecialChapterEntity.KemuBean items.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.SpecialChapterEntity

interface SpecialContract {

    interface View : BaseContract.BaseView {
        fun onQueryChapter(data: List<SpecialChapterEntity.KemuBean>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        fun queryChapter(type: Int)
    }
}

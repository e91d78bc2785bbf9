/*
 * Holds the current view and an optional tag for OkGo requests; detachView cancels requests under
 * that tag and drops the view.
 */
package com.bratero.otkal.base

import com.lzy.okgo.OkGo

open class BasePresenter<T : BaseContract.BaseView> : BaseContract.BasePresenter<T> {

    var mView: T? = null
    lateinit var mObject: Any

    constructor(view: T) {
        mView = view
    }

    override fun attachView(view: T) {
        mView = view
    }

    override fun setTag(obj: Any) {
        this.mObject = obj
    }

    override fun detachView() {
        // mObject is lateinit, so this check avoids an exception when setTag was never called.
        if (this::mObject.isInitialized) {
            OkGo.getInstance().cancelTag(mObject)
        }
        mView = null
    }
}

/*
 * Only updateAPP has a matching callback, and the isShowMsg flag it takes is passed back in
 * onUpdateAPP.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.AppUpdateEntity

interface UpdateDBContract {

    interface View : BaseContract.BaseView {
        fun onUpdateAPP(data: AppUpdateEntity, isShowMsg: Boolean)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        fun updateAPP(isShowMsg: Boolean)

        /**
         * No view callback here takes this call's result.
         */
        fun updateDB(isShowPopup: Boolean)
    }
}

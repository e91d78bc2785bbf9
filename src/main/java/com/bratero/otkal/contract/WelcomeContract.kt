/*
 * Declares two independent requests, each with its own callback, and both callbacks take nullable
 * entities, so implementations must handle null data.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.AdvDataEntity
import com.bratero.otkal.entity.PrivacyAgreementEntity

interface WelcomeContract {

    interface View : BaseContract.BaseView {
        fun onPrivacyAgreementData(data: PrivacyAgreementEntity?)
        fun onAdvData(data: AdvDataEntity?)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getPrivacyAgreementData()
        fun getAdvData()
    }
}

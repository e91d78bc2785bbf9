/*
 * Requests score log data by an Int type and delivers it to the view as one ScoreLogEntity.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.ScoreLogEntity

interface ScoreLogContract {

    interface View : BaseContract.BaseView {
        fun onQuerySuccess(data: ScoreLogEntity)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun query(type: Int)
    }
}

package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.CitySectionEntity

/**
 * The city sections and a separate list of hot entries arrive together in one callback.
 */
interface CityContract {

    interface View : BaseContract.BaseView {
        fun onCityData(data: List<CitySectionEntity>, hot: List<String>)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getData()
    }
}

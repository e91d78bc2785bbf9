/*
 * One getVipData request pairs with two callbacks that both take VipEntity, one named for cached
 * data and one not.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.VipEntity

interface VipContract {

    interface View : BaseContract.BaseView {
        fun onCacheVipData(data: VipEntity)
        fun onVipData(data: VipEntity)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getVipData()
    }
}

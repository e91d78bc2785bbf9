/*
 * Loads the VIP list using cache-then-network, so one call can reach the view twice: first with
 * cached data through onCacheVipData, then with fresh data through onVipData. The request URL
 * doubles as the cache key. Errors go to showApiError.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.VipContract
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.entity.VipEntity
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

class VipPresenter(view: VipContract.View) :
    BasePresenter<VipContract.View>(view), VipContract.Presenter<VipContract.View> {

    override fun getVipData() {
        OkGo.post<ResultDataBean<VipEntity>>(Api.VIP_LIST)
            .tag(mObject)
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .cacheKey(Api.VIP_LIST)
            .execute(object : JsonCallback<ResultDataBean<VipEntity>>() {

                override fun onSuccess(response: Response<ResultDataBean<VipEntity>>) {
                    mView?.onVipData(response.body().result ?: VipEntity())
                }

                // The response may be null, and a missing body or result is delivered as an empty
                // entity.
                override fun onCacheSuccess(response: Response<ResultDataBean<VipEntity>>?) {
                    mView?.onCacheVipData(response?.body()?.result ?: VipEntity())
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}

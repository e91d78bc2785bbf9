/*
 * Loads the city list over HTTP and reshapes it for a sectioned list. The cache key includes the
 * current language string, so each language keeps its own cached copy. With
 * FIRST_CACHE_THEN_REQUEST, both a cached and a network response can arrive, and both go through
 * deliverCityData. The view may therefore receive onCityData twice, while errors go to
 * showApiError.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.CityContract
import com.bratero.otkal.entity.CityEntity
import com.bratero.otkal.entity.CitySectionEntity
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

/**
 *
 * Description:获取城市列表
 *
 */
class CityPresenter(view: CityContract.View) : BasePresenter<CityContract.View>(view), CityContract.Presenter<CityContract.View> {
    override fun getData() {
        OkGo.post<ResultDataBean<CityEntity>>(Api.CITY_LIST).tag(mObject)
                .cacheKey(Api.CITY_LIST + ConfigManager.getInstance().languageStr)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(object : JsonCallback<ResultDataBean<CityEntity>>() {
                    override fun onSuccess(response: Response<ResultDataBean<CityEntity>>) {
                        deliverCityData(response)
                    }

                    override fun onCacheSuccess(response: Response<ResultDataBean<CityEntity>>) {
                        super.onCacheSuccess(response)
                        deliverCityData(response)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })

    }

    /**
     * Flattens the grouped result: each group adds a header entry built from its name, then one
     * entry per area. For example, group A with two areas yields header A, area, area. A null
     * result or group list gives an empty list, and missing hot cities become an empty list.
     */
    private fun deliverCityData(response: Response<ResultDataBean<CityEntity>>) {
        // 格式化数据
        val data = ArrayList<CitySectionEntity>()
        response.body().result?.all?.forEach {
            data.add(CitySectionEntity(true , it.name))
            it.area.forEach {
                data.add(CitySectionEntity(it))
            }
        }
        mView?.onCityData(data, response.body().result?.hot ?: ArrayList())
    }
}

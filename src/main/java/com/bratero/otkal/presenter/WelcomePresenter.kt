/*
 * Fetches the welcome screen's advertising data and privacy agreement through two separate POST
 * requests that send no parameters. Each request is tagged with mObject and passes the result
 * field of the reply to its own view callback, while failures go to showApiError. The two calls
 * share no state, so either can run first or alone.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.WelcomeContract
import com.bratero.otkal.entity.AdvDataEntity
import com.bratero.otkal.entity.PrivacyAgreementEntity
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

class WelcomePresenter(view: WelcomeContract.View) : BasePresenter<WelcomeContract.View>(view), WelcomeContract.Presenter<WelcomeContract.View> {
    override fun getAdvData() {
        OkGo.post<ResultDataBean<AdvDataEntity>>(Api.ADV)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<AdvDataEntity>>() {
                    override fun onSuccess(response: Response<ResultDataBean<AdvDataEntity>>) {
                        // The safe call means a reply that arrives while mView is null is dropped.
                        mView?.onAdvData(response.body().result)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

    override fun getPrivacyAgreementData() {
        OkGo.post<ResultDataBean<PrivacyAgreementEntity>>(Api.PRIVACY_AGREEMENT)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<PrivacyAgreementEntity>>() {
                    override fun onSuccess(response: Response<ResultDataBean<PrivacyAgreementEntity>>) {
                        // The view receives the result field of the body, as in getAdvData, and
                        // not the data field that the voice request reads.
                        mView?.onPrivacyAgreementData(response.body().result)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }

}

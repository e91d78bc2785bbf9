/*
 * Supplies the user screen with practice and exam figures from the local database, and handles the
 * profile and logout calls. getQuestionData counts on an IO thread and delivers a CourseNumEntity
 * on the main thread. logout and getUserInfo post the stored access token and update local user
 * info only on success. The database chain is kept in subscribe and disposed on detach.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.UserInfoContract
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.entity.UserInfoBean
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.UserInfoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserInfoPresenter(view: UserInfoContract.View) :
    BasePresenter<UserInfoContract.View>(view), UserInfoContract.Presenter<UserInfoContract.View> {

    var subscribe: Disposable? = null

    override fun getQuestionData(type: Int) {
        subscribe = Observable.create<CourseNumEntity> {
            try {
                val entity = CourseNumEntity()
                // A type of 1 selects the first course table, and any other value selects the
                // fourth.
                val table = if (type == 1) Constant.TABLE_COURSE_ONE else Constant.TABLE_COURSE_FOUR
                val database = DataBaseOpenHelper.getInstance(
                    App.app,
                    ConfigManager.getInstance().dbName,
                    1,
                    arrayListOf()
                )
                // COUNT skips NULLs: true OR NULL is true, false OR NULL is NULL, so only rows
                // with isError>0 count; isError values 2, 0, 1, NULL give 2.
                val cursor = database
                    .rawQuery(
                        "SELECT COUNT(isError>0 or null) as practiseNum FROM $table",
                        null
                    )

                if (cursor.moveToFirst()) {
                    entity.practiseNum = cursor.getInt(0)
                }
                cursor.close()

                // The same type filters exam records by subject; IS compares like = here but also
                // matches NULL.
                val scoreCursor = database.rawQuery(
                    "SELECT avg(Score) as avgScore FROM ExamRecord WHERE KemuHao is $type",
                    null
                )
                if (scoreCursor.moveToFirst()) {
                    // The field named maxScore receives the average, read as an integer, so an
                    // average of 87.5 becomes 87.
                    entity.maxScore = scoreCursor.getInt(0)
                }
                // Emitted before the cursor and database are closed; an exception from either
                // close reaches onError after the value was already sent.
                it.onNext(entity)
                scoreCursor.close()
                database.close()
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }.onTerminateDetach()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView?.onQuestionData(it)
            }, {
                mView?.showApiError(ApiException(100010, it?.message ?: ""))
            })
    }

    override fun logout() {
        OkGo.post<ResultDataBean<UserInfoBean>>(Api.LOGOUT)
            .params("access_token", spGetUserStr(Constant.TOKEN))
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<UserInfoBean>>() {
                override fun onSuccess(response: Response<ResultDataBean<UserInfoBean>>) {
                    // Local user data is cleared only when the server accepts the logout, and the
                    // view gets no success callback.
                    UserInfoUtils.clearUserInfo()
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun getUserInfo() {
        OkGo.post<ResultDataBean<UserInfoBean>>(Api.GET_USER_INFO)
            .params("access_token", spGetUserStr(Constant.TOKEN))
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<UserInfoBean>>() {
                override fun onSuccess(response: Response<ResultDataBean<UserInfoBean>>) {
                    // A null result is saved and shown as an empty bean, overwriting whatever was
                    // stored.
                    val bean = response.body().result ?: UserInfoBean()
                    UserInfoUtils.saveUserInfo(bean)
                    mView?.onUserInfo(bean)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }

    override fun detachView() {
        super.detachView()
        subscribe?.dispose()
    }
}

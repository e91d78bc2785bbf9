/*
 * Loads data for a course screen and passes it to the view. Two OkGo POST requests fetch learning
 * skills and banners, and queryCount reads question counts and the best exam score from the local
 * database on an IO thread. Both requests use FIRST_CACHE_THEN_REQUEST, so the view may get a
 * cached result through onCacheSuccess and then the network result through onSuccess. Every
 * failure reaches the view through showApiError. The database query's Disposable is kept in
 * subscribe so that detachView can dispose it.
 */
package com.bratero.otkal.presenter

import android.util.Log
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.CourseContract
import com.bratero.otkal.entity.BannerEntity
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.entity.LearningSkillsEntity
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.utils.Constant
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 功能：课程模块
 */
class CoursePresenter(view: CourseContract.View) : BasePresenter<CourseContract.View>(view), CourseContract.Presenter<CourseContract.View> {

    override fun getLearningSkills() {

        OkGo.post<ResultDataBean<List<LearningSkillsEntity>>>(Api.LEARNING_SKILLS)
                .tag(mObject)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(Api.LEARNING_SKILLS)
                .execute(object : JsonCallback<ResultDataBean<List<LearningSkillsEntity>>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<List<LearningSkillsEntity>>>) {
                        mView?.onLearningSkills(response.body().result, response.body().moreurl)
                    }

                    override fun onCacheSuccess(response: Response<ResultDataBean<List<LearningSkillsEntity>>>?) {
                        // A cached body may be missing, so the list can reach the view as null and
                        // moreurl falls back to an empty string.
                        mView?.onLearningSkills(response?.body()?.result, response?.body()?.moreurl
                                ?: "")
                    }
                })

    }

    override fun getBanner(type: Int) {

        // kemu carries the subject type, and carttype and elang come from ConfigManager at the
        // time of the call.
        OkGo.post<ResultDataBean<List<BannerEntity>>>(Api.COURSE_BANNER)
                .params("kemu", type)
                .params("carttype", ConfigManager.getInstance().convertServerCarType())
                .params("elang", ConfigManager.getInstance().languageStr)
                .tag(mObject)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(Api.COURSE_BANNER)
                .execute(object : JsonCallback<ResultDataBean<List<BannerEntity>>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<List<BannerEntity>>>) {
                        mView?.onBannerData(response.body().result)
                    }

                    override fun onCacheSuccess(response: Response<ResultDataBean<List<BannerEntity>>>?) {
                        // A missing cached body becomes an empty list, so onBannerData never gets
                        // null from this path.
                        mView?.onBannerData(response?.body()?.result ?: arrayListOf())
                    }
                })
    }

    /**
     * Holds only the latest queryCount subscription, because each call overwrites it.
     */
    var subscribe: Disposable? = null

    override fun queryCount(type: Int) {

        subscribe = Observable.create(ObservableOnSubscribe<CourseNumEntity> {
            try {
                val courseNumEntity = CourseNumEntity()

                // Type 1 reads TABLE_COURSE_ONE, and any other value, such as 2 or 4, reads
                // TABLE_COURSE_FOUR.
                val table = when (type) {
                    1 -> {
                        Constant.TABLE_COURSE_ONE
                    }
                    else -> {
                        Constant.TABLE_COURSE_FOUR
                    }
                }

                val dbHelper = DataBaseOpenHelper.getInstance(App.getApp(), ConfigManager.getInstance().getDBName(), 1, ArrayList())

                // COUNT(expr or null) counts only rows where expr is true, since false or null
                // gives NULL, which COUNT skips. A row with isError 2 adds to practiseNum and a
                // row with isError 0 does not, while questionNum counts every row.
                val countCursor = dbHelper.rawQuery("SELECT COUNT(*) as questionNum, COUNT(isError>0 or null) as practiseNum," +
                        "COUNT(myerror is 1 or null) as errorNum,COUNT(isFava is 1 or null) as collectNum FROM $table", null)

                Log.d("DataBaseOpenHelper", "+++++++++++++")

                if (countCursor.moveToFirst()) {
                    courseNumEntity.questionNum = countCursor.getInt(countCursor.getColumnIndex("questionNum"))

                    courseNumEntity.practiseNum = countCursor.getInt(countCursor.getColumnIndex("practiseNum"))

                    courseNumEntity.errorNum = countCursor.getInt(countCursor.getColumnIndex("errorNum"))

                    courseNumEntity.collectNum = countCursor.getInt(countCursor.getColumnIndex("collectNum"))
                }
                countCursor.close()

                // Without GROUP BY this aggregate returns one row even when ExamRecord has no
                // matching rows, and max is then NULL.
                val maxScoreCursor = dbHelper.rawQuery("SELECT max(Score) as maxScore FROM ExamRecord WHERE KemuHao is $type", null)

                if (maxScoreCursor.moveToFirst()) {
                    courseNumEntity.maxScore = maxScoreCursor.getInt(0)
                }


                it.onNext(courseNumEntity)

                maxScoreCursor.close()

            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }

        })
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mView?.onQueryCount(it)
                }, Consumer {
                    // Any exception is reported with code 100010 and its message, or with an empty
                    // string when it has none.
                    mView?.showApiError(ApiException(100010, it?.message ?: ""))
                })


    }

    override fun detachView() {

        // The base detach runs first, then any running count query is disposed so its result is
        // not delivered.
        super.detachView()

        subscribe?.dispose()
    }

}

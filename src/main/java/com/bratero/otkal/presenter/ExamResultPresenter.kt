/*
 * Reads one exam record and the best score for a subject from the local database on an IO thread.
 * It passes them to the view on the main thread as a map with the keys score, spanTime and
 * maxScore. Failures arrive as an ApiException with code 100010.
 */
package com.bratero.otkal.presenter

import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.ExamResultContract
import com.bratero.otkal.http.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 功能：考试结果
 */
class ExamResultPresenter(view: ExamResultContract.View) : BasePresenter<ExamResultContract.View>(view), ExamResultContract.Presenter<ExamResultContract.View> {

    var subscribe: Disposable? = null

    override fun queryExamResult(id: Long, type: Int) {

        subscribe = Observable.create(ObservableOnSubscribe<MutableMap<String, Any>> {

            try {

                val map = mutableMapOf<String, Any>()

                val dbHelper = DataBaseOpenHelper.getInstance(App.getApp(), ConfigManager.getInstance().getDBName(), 1, ArrayList())

                // The record must match both ID and KemuHao, so an id from another subject yields
                // the defaults below.
                val cursor = dbHelper.query("ExamRecord", "WHERE ID is $id and KemuHao is $type")


                if (cursor.moveToFirst()) {

                    map["score"] = cursor.getInt(cursor.getColumnIndex("Score"))

                    map["spanTime"] = cursor.getString(cursor.getColumnIndex("SpanTime"))
                } else {
                    // spanTime is a String when a record exists but the Int 0 when none does, so
                    // readers of the map must handle both types.
                    map["score"] = 0

                    map["spanTime"] = 0

                }
                cursor.close()

                // This is the best score across all exams of the subject, not just the record read
                // above.
                val maxScoreCursor = dbHelper.rawQuery("SELECT max(score) FROM ExamRecord WHERE KemuHao is $type", null)

                if (maxScoreCursor.moveToFirst()) {

                    map["maxScore"] = maxScoreCursor.getInt(0)
                } else {
                    map["maxScore"] = 0
                }

                it.onNext(map)

                maxScoreCursor.close()

                dbHelper.close()

            } catch (e: Exception) {

                e.printStackTrace()

                it.onError(e)
            }

        }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    mView?.onQueryExamResult(it)

                }, Consumer {

                    mView?.showApiError(ApiException(100010, it?.message ?: ""))
                })

    }


    override fun detachView() {

        // Clears the view directly, without calling the base detachView, before disposing the
        // query.
        mView = null

        subscribe?.dispose()
    }

}

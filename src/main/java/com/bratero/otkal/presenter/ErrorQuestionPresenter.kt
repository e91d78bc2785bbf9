/*
 * Manages wrong-answer marks in the local question database. clearError resets the myerror flag
 * for one subject, and queryChapter counts marked questions per chapter using chapter lists read
 * from a JSON asset. Both do their database work on an IO thread and deliver the result, or a
 * wrapped error, to the view on the main thread. They share the single subscribe field, which
 * detachView disposes after clearing mView.
 */
package com.bratero.otkal.presenter

import android.content.ContentValues
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.ErrorQuestionContract
import com.bratero.otkal.entity.SpecialChapterEntity
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.Convert
import com.bratero.otkal.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 功能：错题
 */
class ErrorQuestionPresenter(view: ErrorQuestionContract.View) : BasePresenter<ErrorQuestionContract.View>(view), ErrorQuestionContract.Presenter<ErrorQuestionContract.View> {

    var subscribe: Disposable? = null

    override fun clearError(type: Int) {

        subscribe = Observable.create(ObservableOnSubscribe<Int> {

            try {

                val values = ContentValues()
                values.put("myerror", 0)

                val table = when (type) {
                    1 -> {
                        Constant.TABLE_COURSE_ONE
                    }
                    else -> {
                        Constant.TABLE_COURSE_FOUR
                    }
                }

                val dbHelper = DataBaseOpenHelper.getInstance(App.getApp(), ConfigManager.getInstance().getDBName(), 1, ArrayList())

                // With a null where clause every row of the table is updated. result is the number
                // of changed rows, and an empty table gives 0, which is reported as an error with
                // code 400.
                val result = dbHelper.update(table, values, null, null)

                if (result > 0) {

                    it.onNext(result)
                } else {

                    it.onError(ApiException(400, "update errot"))
                }

                dbHelper.close()

            } catch (e: Exception) {

                e.printStackTrace()

                it.onError(e)
            }

        }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    mView?.onClearSuccess()

                }, Consumer {

                    mView?.showApiError(ApiException(100010, it?.message ?: ""))
                })
    }

    override fun queryChapter(type: Int) {

        subscribe = Observable.create(ObservableOnSubscribe<SpecialChapterEntity> {

            try {

                val json = ResourceUtils.readAssets2String(ConfigManager.getInstance().getChapterJsonName())

                val list = Convert.fromListJson(json, SpecialChapterEntity::class.java)

                // Chapter sets are indexed by the configured car type. An index outside the list
                // throws and reaches the view through onError.
                val specialChapterEntity = list[ConfigManager.getInstance().getCarType()]

                val kemuList = if (type == 1) specialChapterEntity.kemuyi else specialChapterEntity.kemusi

                var sql = "count(*) as countNum , "

                // Builds one counted column per chapter. For entries (A, 1) and (B, 2) the text
                // becomes "count(*) as countNum , count(Category LIKE '%A%' or null) as '1'
                // ,count(Category LIKE '%B%' or null) as '2' ,", and the substring below drops the
                // final comma.
                kemuList.forEach {
                    sql += "count(Category LIKE '%${it.category}%' or null) as '${it.index}' ,"
                }

                val table = when (type) {
                    1 -> {
                        Constant.TABLE_COURSE_ONE
                    }
                    else -> {
                        Constant.TABLE_COURSE_FOUR
                    }
                }

                val dbHelper = DataBaseOpenHelper.getInstance(App.getApp(), ConfigManager.getInstance().getDBName(), 1, ArrayList())

                // Only rows with myerror 1 are counted, so countNum is the total of wrong answers
                // and each index column holds that chapter's share.
                val cursor = dbHelper.rawQuery("SELECT ${sql.substring(0, sql.length - 1)} FROM $table WHERE myerror is 1", null)

                if (cursor.moveToFirst()) {

                    specialChapterEntity.countNum = cursor.getInt(cursor.getColumnIndex("countNum"))

                    kemuList.forEach {
                        // Each column is named after its chapter index, so reading
                        // index.toString() maps every count back to its entry.
                        it.num = cursor.getInt(cursor.getColumnIndex(it.index.toString()))
                    }
                }

                // Only the last chapter is dropped when it has no wrong answers; empty chapters
                // elsewhere remain.
                if (kemuList.isNotEmpty()) {

                    val last = kemuList[kemuList.size - 1]

                    if (last.num == 0) {

                        kemuList.remove(last)
                    }
                }

                it.onNext(specialChapterEntity)

                cursor.close()
                dbHelper.close()
                
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }

        }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    mView?.onQueryChapter(it)

                }, Consumer {

                    mView?.showApiError(ApiException(100010, it?.message ?: ""))
                })
    }


    override fun detachView() {

        // Clears the view reference here instead of calling the base detachView, then stops the
        // pending query.
        mView = null

        subscribe?.dispose()
    }
}

/*
 * Works on the local question database for favourites. clearCollect resets the favourite flag in
 * one course table, and queryChapter counts favourites per chapter from chapter definitions stored
 * in an assets JSON file. Both run their database work on the io scheduler and deliver results on
 * the main thread. Any failure reaches the view as an ApiException with code 100010 and the
 * original message, or an empty one.
 */
package com.bratero.otkal.presenter

import android.content.ContentValues

import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.CollectContract
import com.bratero.otkal.entity.SpecialChapterEntity
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.Convert
import com.bratero.otkal.utils.ResourceUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 *
 *Description: 收藏列表的业务类
 *
 */
class CollectPresenter(view: CollectContract.View) : BasePresenter<CollectContract.View>(view), CollectContract.Presenter<CollectContract.View> {
    /**
     * Holds only the most recent subscription, because each call to clearCollect or queryChapter
     * overwrites it.
     */
    var subscribe: Disposable? = null

    override fun clearCollect(type: Int) {
        subscribe = Observable.create<Int>({
            try {
                val values = ContentValues()
                values.put("isFava", 0)
                val tbName =if(type == 1) Constant.TABLE_COURSE_ONE else Constant.TABLE_COURSE_FOUR
                val dbHelper = DataBaseOpenHelper.getInstance(App.app , ConfigManager.getInstance().dbName , 1, ArrayList())

                // With a null where clause the update covers every row of the table. A count of
                // zero is turned into an error, so the view gets showApiError instead of
                // onClearSuccess.
                val count = dbHelper.update(tbName ,values ,null ,null)
                if(count > 0)
                    it.onNext(count)
                else
                    it.onError(ApiException(400, "update errot"))
                // 关闭数据库
                dbHelper.close()

            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }).onTerminateDetach().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            mView?.onClearSuccess()
        }, { mView?.showApiError(ApiException(100010, it?.message ?: "")) })
    }

    /**
     * 统计各章节中已收藏题目的数量
     */
    override fun queryChapter(type: Int) {
        subscribe = Observable.create<SpecialChapterEntity> {
            try {
                val json = ResourceUtils.readAssets2String(ConfigManager.getInstance().chapterJsonName)

                val list =Convert.fromListJson(json , SpecialChapterEntity::class.java)
                // The chapter list is indexed by the configured car type, so carType must be a
                // valid position in the JSON array.
                val chapterEntity:SpecialChapterEntity = list.get(ConfigManager.getInstance().carType)
                val tbName = if(type == 1) Constant.TABLE_COURSE_ONE else Constant.TABLE_COURSE_FOUR

                val infoList: MutableList<SpecialChapterEntity.KemuBean> = if(type == 1) chapterEntity.kemuyi else chapterEntity.kemusi

                // 'X or null' is NULL when the LIKE fails, and count skips NULLs, so each column
                // counts only favourited rows whose Category contains that chapter's category. For
                // example, category c with index 3 adds count(Category LIKE '%c%' or null) as '3'
                // ,
                var sql = "count(*) as countNum , "
                infoList.forEach {
                    sql += "count(Category LIKE '%${it.category}%' or null) as '${it.index}' ,"
                }
                val dbHelper = DataBaseOpenHelper.getInstance(App.app,ConfigManager.getInstance().dbName , 1 , ArrayList())


                // The substring drops the trailing comma left by the last appended column; with an
                // empty chapter list it drops the comma after countNum.
                val query = "SELECT ${sql.substring(0, sql.length - 1)} FROM $tbName WHERE isFava is 1"


                val cursor = dbHelper.rawQuery(query , null)
                if(cursor.moveToFirst()){
                    // Each chapter column is read by its index turned into a string, matching the
                    // aliases built above.
                    chapterEntity.countNum = cursor.getInt(cursor.getColumnIndex("countNum"))
                    infoList.forEach {
                        it.num = cursor.getInt(cursor.getColumnIndex(it.index.toString()))
                    }
                }

                // Only the last chapter is removed, and only when its count is zero; earlier
                // chapters with zero stay.
                if (infoList.isNotEmpty() && infoList.get(infoList.size - 1).num == 0) {
                    infoList.remove(infoList.get(infoList.size - 1))
                }
                it.onNext(chapterEntity)

                cursor.close()
                dbHelper.close()
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }

        }.onTerminateDetach().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            mView?.onQueryChapter(it)
        }, { mView?.showApiError(ApiException(100010, it?.message ?: "")) })
    }

    /**
     * The view is cleared first, so any callback after detach reaches no view; then the held
     * subscription is disposed.
     */
    override fun detachView() {
        mView = null
        subscribe?.dispose()
    }

}

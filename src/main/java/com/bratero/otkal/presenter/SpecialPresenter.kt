/*
 * Counts the questions in a subject's table for each chapter and gives the view only the chapters
 * that have at least one. On an io thread, queryChapter picks the chapter list for the configured
 * car type from a JSON asset and folds one count column per chapter into a single SELECT. It
 * writes each count into num, drops the zero counts and emits once, and detachView clears the view
 * and disposes the subscription.
 */
package com.bratero.otkal.presenter

import android.database.Cursor
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.SpecialContract
import com.bratero.otkal.entity.SpecialChapterEntity
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.Convert
import com.bratero.otkal.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class SpecialPresenter(view: SpecialContract.View) : BasePresenter<SpecialContract.View>(view), SpecialContract.Presenter<SpecialContract.View> {

    var subscribe: Disposable? = null

    override fun queryChapter(type: Int) {
        subscribe = Observable.create<MutableList<SpecialChapterEntity.KemuBean>> {
            var cursor: Cursor? = null
            try {
                // The asset holds a JSON list indexed by carType; the chosen element's kemuyi or
                // kemusi list is filled in place and emitted.
                val chapterEntity = Convert.fromListJson(ResourceUtils.readAssets2String(ConfigManager.getInstance().chapterJsonName), SpecialChapterEntity::class.java)[ConfigManager.getInstance().carType]
                val kemuBeans = if (type == 1) chapterEntity.kemuyi else chapterEntity.kemusi
                var selectColumn = " "
                kemuBeans.forEach {
                    // Each chapter becomes a column aliased by its index that counts rows whose
                    // Category contains the chapter's category, e.g. category A with index 3 gives
                    // count(Category LIKE '%A%' or null) as '3' ,.
                    selectColumn += "count(Category LIKE '%${it.category}%' or null) as '${it.index}' ,"
                }
                // type 1 pairs kemuyi with TABLE_COURSE_ONE; any other value pairs kemusi with
                // TABLE_COURSE_FOUR.
                val tableName = if (type == 1) Constant.TABLE_COURSE_ONE else Constant.TABLE_COURSE_FOUR
                val dbHelper = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
                // drop the trailing comma of the column list
                cursor = dbHelper.rawQuery("SELECT ${selectColumn.substring(0, selectColumn.length - 1)} FROM $tableName", null)
                if (cursor.moveToFirst()) {
                    // Each count is read back through its alias, index.toString().
                    kemuBeans.forEach { data ->
                        data.num = cursor.getInt(cursor.getColumnIndex(data.index.toString()))
                    }
                }
                // Walks backwards so a removal does not shift the positions still to visit.
                for (i in kemuBeans.size - 1 downTo 0) {
                    if (kemuBeans[i].num == 0) {
                        kemuBeans.remove(kemuBeans[i])
                    }
                }
                it.onNext(kemuBeans)
                cursor.close()
                dbHelper.close()
            } catch (e: Exception) {
                // An exception skips the close above, so the cursor is closed here.
                cursor?.close()
                e.printStackTrace()
                it.onError(e)
            }
        }
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView?.onQueryChapter(it)
                }, {
                    mView?.showApiError(ApiException(100010, it?.message ?: ""))
                })

    }

    override fun detachView() {
        mView = null
        subscribe?.dispose()
    }
}

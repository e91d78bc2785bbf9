/*
 * Loads exam statistics and the record list for one subject from the ExamRecord table, then hands
 * both to the view in one ScoreLogEntity. query does two reads on an RxJava io thread. The first
 * is an aggregate SELECT that fills Data. The second is a row query that fills one Result per
 * record. The entity or any exception reaches the view on the main thread, and detachView drops
 * the view and disposes the subscription.
 */
package com.bratero.otkal.presenter

import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.ScoreLogContract
import com.bratero.otkal.entity.ScoreLogEntity
import com.bratero.otkal.http.ApiException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class ScoreLogPresenter(view: ScoreLogContract.View) : BasePresenter<ScoreLogContract.View>(view), ScoreLogContract.Presenter<ScoreLogContract.View> {

    /**
     * Holds only the latest query's subscription, so a second query call overwrites it and
     * detachView disposes only that one.
     */
    var subscribe: Disposable? = null

    override fun query(type: Int) {
        subscribe = Observable.create<ScoreLogEntity> {
            try {
                val entity = ScoreLogEntity()
                val result = mutableListOf<ScoreLogEntity.Result>()
                val data = ScoreLogEntity.Data()
                val dbHelper = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
                // An aggregate SELECT with no GROUP BY returns exactly one row even when nothing
                // matches. passCount relies on count skipping NULLs: with passScore 60, a Score of
                // 75 gives 1 OR NULL = 1 and is counted, while 50 gives 0 OR NULL = NULL and is
                // skipped.
                var cursor = dbHelper.rawQuery("SELECT max(Score) AS maxScore," +
                        "count(*) AS countNum," +
                        "avg(Score) AS average," +
                        "count(Score>=${ConfigManager.getInstance().passScore} or null) as passCount " +
                        "FROM ExamRecord WHERE KemuHao is $type", null)
                if (cursor.moveToFirst()) {
                    data.maxScore = cursor.getInt(cursor.getColumnIndex("maxScore"))
                    data.countNum = cursor.getInt(cursor.getColumnIndex("countNum"))
                    data.average = cursor.getDouble(cursor.getColumnIndex("average"))
                    data.passCount = cursor.getInt(cursor.getColumnIndex("passCount"))
                }
                cursor.close()
                // The second pass reads every row with the same KemuHao filter, and each column is
                // looked up by name, so these names must match the table.
                cursor = dbHelper.query("ExamRecord", "WHERE KemuHao is $type")
                if (cursor.moveToFirst()) {
                    do {
                        val record = ScoreLogEntity.Result()
                        record.id = cursor.getInt(cursor.getColumnIndex("ID"))
                        record.spanTime = cursor.getString(cursor.getColumnIndex("SpanTime"))
                        record.examTime = cursor.getString(cursor.getColumnIndex("ExamTime"))
                        record.kemuHao = cursor.getInt(cursor.getColumnIndex("KemuHao"))
                        record.allAnswerCount = cursor.getInt(cursor.getColumnIndex("AllAnswerCount"))
                        record.correctAnswerCount = cursor.getInt(cursor.getColumnIndex("CorrectAnswerCount"))
                        record.wrongAnswerCount = cursor.getInt(cursor.getColumnIndex("WrongAnswerCount"))
                        record.score = cursor.getInt(cursor.getColumnIndex("Score"))
                        record.questionCategorys = cursor.getString(cursor.getColumnIndex("QuestionCategorys"))
                        record.userAnswers = cursor.getString(cursor.getColumnIndex("UserAnswers"))
                        record.remark = cursor.getString(cursor.getColumnIndex("Remark"))
                        result.add(record)
                    } while (cursor.moveToNext())
                }
                entity.data = data
                entity.result = result
                // Emits once, with an empty result list when no rows match; onComplete is never
                // signalled.
                it.onNext(entity)
                cursor.close()
                dbHelper.close()
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView?.onQuerySuccess(it)
                }, {
                    // Every failure reaches the view as an ApiException with code 100010, carrying
                    // the exception message or an empty string.
                    mView?.showApiError(ApiException(100010, it?.message ?: ""))
                })
    }

    override fun detachView() {
        // The view is cleared before disposing, so the mView?. calls above do nothing for a result
        // that arrives late.
        mView = null
        subscribe?.dispose()
    }
}

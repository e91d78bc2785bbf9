/*
 * Loads quiz questions and answer statistics from the local SQLite database and writes practice
 * results back to it, reporting each outcome to the attached QuestionContract.View. Every public
 * call builds an Observable that opens the database through DataBaseOpenHelper on the IO
 * scheduler. It delivers the result or error on the Android main thread. Errors reach the view as
 * ApiException with code 100010. All calls share the one subscribe field, and detachView clears
 * the view and disposes the most recent subscription.
 */
package com.bratero.otkal.presenter

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.QuestionContract
import com.bratero.otkal.entity.AnswerEntity
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.entity.QuestionResultCountEntity
import com.bratero.otkal.extension.logD
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.utils.DesUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Presenter over the question table; the Context passed in is kept so row conversion can swap
 * true/false markers for localized strings.
 */
class QuestionPresenter(view: QuestionContract.View, context: Context) : BasePresenter<QuestionContract.View>(view), QuestionContract.Presenter<QuestionContract.View> {
    var mContext: Context = context
    /**
     * Each public call replaces this handle, so detachView disposes only the most recently started
     * query or update.
     */
    var subscribe: Disposable? = null

    /**
     * Runs the row query off the main thread and hands the converted list to onQuerySuccess;
     * source is passed through to convData to decide whether isError is read.
     */
    override fun query(context: Context, tableName: String, sqlWhere: String, source: Int) {

        subscribe = Observable.create(ObservableOnSubscribe<List<QuestionEntity>> { emitter ->
            val db = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
            val cursor = db.query(tableName, sqlWhere)
            try {
                // A conversion failure, such as a decrypt error or a non-numeric Version, goes to
                // onError and shows up as an ApiException with the exception message, or an empty
                // string if it has none.
                emitter.onNext(convData(context, cursor, source))
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            } finally {
                // The finally block closes the cursor and the database whether conversion
                // succeeded or threw.
                cursor.close()
                db.close()
            }
        }).onTerminateDetach().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { mView?.onQuerySuccess(it) }, Consumer { mView?.showApiError(ApiException(100010, it?.message
                        ?: "")) })
    }

    /**
     * Turns every cursor row into a QuestionEntity, decrypting the question, options and remark
     * with DesUtils; an empty cursor yields an empty list because moveToFirst returns false.
     */
    private fun convData(context: Context, cursor: Cursor, source: Int): List<QuestionEntity> {
        val list = arrayListOf<QuestionEntity>()
        if (cursor.moveToFirst()) {
            do {
                val questionEntity = QuestionEntity()
                questionEntity.ID = cursor.getInt(cursor.getColumnIndex("ID"))

                questionEntity.category = cursor.getString(cursor.getColumnIndex("Category"))
                questionEntity.question = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("Question")))
                questionEntity.result = cursor.getString(cursor.getColumnIndex("Result"))
                questionEntity.isFava = cursor.getInt(cursor.getColumnIndex("isFava"))
                questionEntity.wrongnum = cursor.getInt(cursor.getColumnIndex("wrongnum"))
                questionEntity.rightnum = cursor.getInt(cursor.getColumnIndex("rightnum"))
                // A blank or null Version becomes "0", while "7" becomes "5" and "3" stays "3".
                if (cursor.getString(cursor.getColumnIndex("Version")).isNullOrBlank()) {
                    questionEntity.version = "0"
                } else {
                    questionEntity.version = cursor.getString(cursor.getColumnIndex("Version"))
                    // versions above 5 are capped at 5
                    if (questionEntity.version.toInt() > 5) {
                        questionEntity.version = "5"
                    }
                }
                questionEntity.a = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("A")))
                questionEntity.b = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("B")))
                questionEntity.c = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("C")))
                questionEntity.d = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("D")))
                // For source 3 the isError column is never looked up, so that source's table need
                // not have it.
                if (source != 3) {
                    questionEntity.isError = cursor.getInt(cursor.getColumnIndex("isError"))
                }

                // "Y.Y." / "N.N." mark true/false questions; otherwise the result lists the correct letters
                val answerList = arrayListOf<AnswerEntity>()
                // Blank options are skipped, so the answer list holds between zero and four
                // entries in A to D order; only A and B are checked for the true/false markers.
                if (!questionEntity.a.isNullOrBlank()) {
                    if (questionEntity.a.contains("Y.Y.")) {
                        questionEntity.a = mContext.getString(R.string.correct)
                        answerList.add(AnswerEntity("A", questionEntity.a, questionEntity.result == "Y"))
                    } else if (questionEntity.a.contains("N.N.")) {
                        questionEntity.a = mContext.getString(R.string.wrong)
                        answerList.add(AnswerEntity("A", questionEntity.a, questionEntity.result == "N"))
                    } else
                        answerList.add(AnswerEntity("A", questionEntity.a, questionEntity.result.contains("A")))
                }
                if (!questionEntity.b.isNullOrBlank()) {
                    if (questionEntity.b.contains("Y.Y.")) {
                        questionEntity.b = mContext.getString(R.string.correct)
                        answerList.add(AnswerEntity("B", questionEntity.b, questionEntity.result == "Y"))
                    } else if (questionEntity.b.contains("N.N.")) {
                        questionEntity.b = mContext.getString(R.string.wrong)
                        answerList.add(AnswerEntity("B", questionEntity.b, questionEntity.result == "N"))
                    } else
                        answerList.add(AnswerEntity("B", questionEntity.b, questionEntity.result.contains("B")))
                }
                // C and D are always matched by letter and never treated as true/false options.
                if (!questionEntity.c.isNullOrBlank())
                    answerList.add(AnswerEntity("C", questionEntity.c, questionEntity.result.contains("C")))
                if (!questionEntity.d.isNullOrBlank())
                    answerList.add(AnswerEntity("D", questionEntity.d, questionEntity.result.contains("D")))
                questionEntity.answer = answerList
                questionEntity.pic = cursor.getString(cursor.getColumnIndex("pic"))

                questionEntity.remark = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("remark")))
                // The fallback text comes from the context argument, while the true/false labels
                // above come from mContext.
                if (questionEntity.remark.isNullOrBlank())
                    questionEntity.remark = context.getString(R.string.no_resolution_yet)
                list.add(questionEntity)
            } while (cursor.moveToNext())
        }
        return list
    }

    /**
     * Counts answered rows for the table, treating isError 1 as correct and 2 as wrong, and passes
     * the totals to onQuestionResultCount.
     */
    override fun queryQuestionResultCount(tableName: String, sqlWhere: String) {
        subscribe = Observable.create(ObservableOnSubscribe<QuestionResultCountEntity> { emitter ->
            try {
                val db = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
                // COUNT(expr or null) counts only the rows where expr is true
                val cursor = db.rawQuery("SELECT COUNT (isError is 1 or null) as correctCount, COUNT (isError is 2 or null) as errorCount FROM $tableName ${sqlWhere}", null)
                val resultCount = QuestionResultCountEntity()
                // If no row comes back, both counts keep the defaults set by
                // QuestionResultCountEntity.
                if (cursor.moveToFirst()) {
                    resultCount.correctCount = cursor.getInt(cursor.getColumnIndex("correctCount"))
                    resultCount.errorCount = cursor.getInt(cursor.getColumnIndex("errorCount"))
                }
                emitter.onNext(resultCount)
                cursor.close()
                db.close()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }).onTerminateDetach().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { mView?.onQuestionResultCount(it) }, Consumer { mView?.showApiError(ApiException(100010, it?.message
                        ?: "")) })
    }


    /**
     * Writes the given values to the row whose ID equals id and calls onUpdateSuccess without
     * passing the count on.
     */
    override fun update(tableName: String, id: Int, values: ContentValues) {
        logD(tableName, "QuestionPresenter")
        subscribe = Observable.create(ObservableOnSubscribe<Int> { emitter ->
            try {
                val db = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
                val updateCount = db.update(tableName, values, "ID=?", arrayOf(id.toString()))
                // Zero rows changed, for example an unknown id, is reported as an ApiException
                // with code 400, which the error consumer then rewraps with code 100010.
                if (updateCount > 0) {
                    emitter.onNext(updateCount)
                } else {
                    emitter.onError(ApiException(400, "update error"))
                }
                db.close()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }).onTerminateDetach().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { mView?.onUpdateSuccess() }, Consumer { mView?.showApiError(ApiException(100010, it?.message
                        ?: "")) })
    }

    /**
     * Resets isError to 0 on every row of the table, so a later queryQuestionResultCount returns
     * zero for both counts.
     */
    override fun clearLog(tableName: String) {
        val values = ContentValues()
        values.put("isError", 0)
        subscribe = Observable.create(ObservableOnSubscribe<Int> { emitter ->
            try {
                val db = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
                val updateCount = db.update(tableName, values, null, null)
                // An empty table updates no rows and is reported as "update error" rather than
                // success.
                if (updateCount > 0) {
                    emitter.onNext(updateCount)
                } else {
                    emitter.onError(ApiException(400, "update error"))
                }
                db.close()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }).onTerminateDetach().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { mView?.onClearLogSuccess() }, Consumer { mView?.showApiError(ApiException(100010, it?.message
                        ?: "")) })
    }

    override fun detachView() {
        // Clearing the view first makes callbacks that are already queued on the main thread do
        // nothing, since each one calls through mView?.
        this.mView = null
        subscribe?.dispose()
    }
}

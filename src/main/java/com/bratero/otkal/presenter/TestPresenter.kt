/*
 * Loads exam questions from a local SQLite database, updates question rows, stores exam records
 * and posts exam logs to the server, reporting each outcome to the attached TestContract.View. The
 * three database methods share one pattern. An Observable does the blocking work on the io
 * scheduler, and the result or error is delivered on the Android main thread to the matching view
 * callback, with errors wrapped in ApiException. Their subscriptions share the single subscribe
 * field, which detachView disposes.
 */
package com.bratero.otkal.presenter

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.contract.TestContract
import com.bratero.otkal.entity.AnswerEntity
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.extension.logD
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.DesUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * TestPresenter
 */
class TestPresenter(view:TestContract.View):BasePresenter<TestContract.View>(view),TestContract.Presenter<TestContract.View>{

    /**
     * Holds only the most recent database subscription; query, update and insertTest each
     * overwrite it, so detachView disposes just the last one started.
     */
    var subscribe: Disposable? = null

    /**
     * 提交考试记录
     */
    override fun submitTest(params: HttpParams) {
        // Posts the exam log with the caller's parameters, tagged with mObject; failures go to
        // showApiError, and on success the server's info text, or an empty string if it is null,
        // goes to onSubmitSuccess.
        OkGo.post<ResultDataBean<Any>>(Api.SUBMIT_TEST_LOG)
                .tag(mObject)
                .params(params)
                .execute(object :JsonCallback<ResultDataBean<Any>>(){
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onSubmitSuccess(response.body().info ?:"")
                    }

                })
    }

    /**
     * Reads a random set of questions, builds each one's text and answer options, and emits the
     * whole list to onQuerySuccess. A type of 1 selects the course one table, and any other value
     * selects the course four table. A status of 1 keeps only rows whose isError is NULL, 0 or 2,
     * and any other status reads all rows. The row limit is ConfigManager's question size for the
     * type, so a size of 100 gives ORDER BY RANDOM() LIMIT 100.
     */
    override fun query(context: Context,type: Int,status:Int) {
        subscribe = Observable.create(ObservableOnSubscribe<List<QuestionEntity>> { emitter ->
            val list = arrayListOf<QuestionEntity>()
            var cursor: Cursor? = null
            try {
                val table = if (type == 1) Constant.TABLE_COURSE_ONE else Constant.TABLE_COURSE_FOUR
                val questionSize = ConfigManager.getInstance().getQuestionSize(type)
                val sql = if (status == 1) "SELECT * FROM $table WHERE isError is NULL or isError is 2 or isError is 0 ORDER BY RANDOM() LIMIT $questionSize" else "SELECT * FROM $table ORDER BY RANDOM() LIMIT $questionSize"
                sql.logD("TestPresenter")
                val dataBase = DataBaseOpenHelper.getInstance(App.app,ConfigManager.getInstance().dbName,  1, arrayListOf())
                cursor = dataBase.rawQuery(sql, null)
                if (cursor.moveToFirst()) while (true) {
                    val item = QuestionEntity()
                    item.id = cursor.getInt(cursor.getColumnIndex("ID"))
                    item.category = cursor.getString(cursor.getColumnIndex("Category"))
                    // The question and the four option columns all pass through
                    // DesUtils.decryptDes before they are used.
                    item.question = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("Question")))
                    item.result = cursor.getString(cursor.getColumnIndex("Result"))
                    item.isFava = cursor.getInt(cursor.getColumnIndex("isFava"))
                    item.wrongnum = cursor.getInt(cursor.getColumnIndex("wrongnum"))
                    item.rightnum = cursor.getInt(cursor.getColumnIndex("rightnum"))
                    // A blank Version becomes "0", and any value above 5 is capped, so "7" becomes
                    // "5". A non-numeric Version makes toInt throw, which fails the whole query
                    // through the catch below.
                    if (cursor.getString(cursor.getColumnIndex("Version")).isNullOrBlank()){
                        item.version = "0"
                    }else{
                        item.version = cursor.getString(cursor.getColumnIndex("Version"))
                        if (item.version.toInt()>5) item.version = "5"//版本号大于5的都按5处理
                    }
                    item.a = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("A")))
                    item.b = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("B")))
                    item.c = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("C")))
                    item.d = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("D")))
                    // Only non-blank options become answers. Option text containing Y.Y. or N.N.
                    // is replaced with the localized correct or wrong label, and that option
                    // counts as right when Result is exactly "Y" or "N". Any other option is right
                    // when Result contains its letter, so a Result of "AC" marks A and C.
                    val answers = arrayListOf<AnswerEntity>()
                    if (!item.a.isNullOrBlank()){
                        if (item.a.contains("Y.Y.")){
                            item.a = context.getString(R.string.correct)
                            answers.add(AnswerEntity("A",item.a, item.result == "Y"))
                        }else if(item.a.contains("N.N.")){
                            item.a = context.getString(R.string.wrong)
                            answers.add(AnswerEntity("A",item.a, item.result == "N"))
                        }else{
                            // Result must be non-null here, or the !! throws and the query errors
                            // out.
                            answers.add(AnswerEntity("A",item.a, item.result!!.contains("A")))
                        }
                    }
                    if (!item.b.isNullOrBlank()){
                        if (item.b.contains("Y.Y.")){
                            item.b = context.getString(R.string.correct)
                            answers.add(AnswerEntity("B",item.b, item.result == "Y"))
                        }else if(item.b.contains("N.N.")){
                            item.b = context.getString(R.string.wrong)
                            answers.add(AnswerEntity("B",item.b, item.result == "N"))
                        }else{
                            answers.add(AnswerEntity("B",item.b, item.result!!.contains("B")))
                        }
                    }
                    if (!item.c.isNullOrBlank()) answers.add(AnswerEntity("C",item.c, item.result!!.contains("C")))
                    if (!item.d.isNullOrBlank()) answers.add(AnswerEntity("D",item.d, item.result!!.contains("D")))
                    item.answer = answers
                    item.pic = cursor.getString(cursor.getColumnIndex("pic"))
                    val remark = DesUtils.decryptDes(cursor.getString(cursor.getColumnIndex("remark")))
                    // A null or blank remark falls back to the no-resolution string.
                    item.remark = if (remark.isNullOrBlank()) context.getString(R.string.no_resolution_yet) else remark
                    list.add(item)
                    // An empty result gives an empty list, and the loop stops after the last row.
                    if (!cursor.moveToNext()) break
                }
                // The list is emitted once, after every row is read, so the view never receives a
                // partial list.
                emitter.onNext(list)
                cursor.close()
                dataBase.close()
            } catch (e: Exception) {
                // The cursor is still null if the failure came before rawQuery.
                cursor?.close()
                e.printStackTrace()
                emitter.onError(e)
            }
        }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    mView?.onQuerySuccess(it)
                },{
                    // Any failure reaches the view as an ApiException with code 100010 and the
                    // original message, or an empty message if it has none.
                    mView?.showApiError(ApiException(100010,it?.message ?: ""))
                })
    }

    /**
     * Updates the row whose ID equals id in tableName. Zero matched rows is reported as a code 400
     * error, so onUpdateSuccess runs only when at least one row changed.
     */
    override fun update(tableName:String,id: Int, values: ContentValues) {
        subscribe = Observable.create(ObservableOnSubscribe<Int> { emitter ->
            try {
                val dataBase = DataBaseOpenHelper.getInstance(App.app,ConfigManager.getInstance().dbName,  1, arrayListOf())
                val updateCount = dataBase.update(tableName, values, "ID=?", arrayOf(id.toString()))
                if (updateCount>0){
                    emitter.onNext(updateCount)
                }else{
                    emitter.onError(ApiException(400,"update errot"))
                }
                dataBase.close()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    mView?.onUpdateSuccess()
                },{
                    mView?.showApiError(ApiException(100010,it?.message ?: ""))
                })
    }

    /**
     * Inserts into the ExamRecord table and passes the new row id to onInsertSuccess; a negative
     * id is reported as a code 400 error.
     */
    override fun insertTest(values: ContentValues) {
        subscribe = Observable.create(ObservableOnSubscribe<Long> { emitter ->
            try {
                val dataBase = DataBaseOpenHelper.getInstance(App.app,ConfigManager.getInstance().dbName,  1, arrayListOf())
                val rowId = dataBase.insert("ExamRecord", values)
                if (rowId>=0){
                    emitter.onNext(rowId)
                }else{
                    emitter.onError(ApiException(400,"update errot"))
                }
                dataBase.close()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }).onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    mView?.onInsertSuccess(it)
                },{
                    mView?.showApiError(ApiException(100010,it?.message ?: ""))
                })
    }

    override fun detachView() {
        super.detachView()
        // Disposing after the base detach stops pending database work from delivering results to
        // the view.
        subscribe?.dispose()
    }

}

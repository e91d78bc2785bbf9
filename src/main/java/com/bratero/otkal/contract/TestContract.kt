/*
 * Mixes a network submit taking HttpParams with local table calls using ContentValues, and each of
 * the four presenter requests has its own view callback.
 */
package com.bratero.otkal.contract

import android.content.ContentValues
import android.content.Context
import com.lzy.okgo.model.HttpParams
import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.QuestionEntity

interface TestContract {

    interface View : BaseContract.BaseView {
        fun onSubmitSuccess(str: String)
        fun onQuerySuccess(data: List<QuestionEntity>)
        fun onInsertSuccess(id: Long)
        fun onUpdateSuccess()
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun submitTest(params: HttpParams)
        /**
         * Unlike QuestionContract.query, this selects by Int type and status instead of by a table
         * name and where string.
         */
        fun query(context: Context, type: Int, status: Int)
        fun insertTest(values: ContentValues)
        fun update(tableName: String, id: Int, values: ContentValues)
    }
}

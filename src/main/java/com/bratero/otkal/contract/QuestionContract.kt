/*
 * Declares table-based question requests that each take a table name, with query and count also
 * taking a raw where string, and the view has one callback per request.
 */
package com.bratero.otkal.contract

import android.content.ContentValues
import android.content.Context
import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.entity.QuestionResultCountEntity

interface QuestionContract {

    interface View : BaseContract.BaseView {
        fun onQuestionResultCount(data: QuestionResultCountEntity)
        fun onQuerySuccess(data: List<QuestionEntity>)
        fun onUpdateSuccess()
        fun onClearLogSuccess()
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun query(context: Context, tableName: String, sqlWhere: String, source: Int)
        fun queryQuestionResultCount(tableName: String, sqlWhere: String)
        /**
         * The row is named by an Int id, and the new column values arrive as Android
         * ContentValues.
         */
        fun update(tableName: String, id: Int, values: ContentValues)
        fun clearLog(tableName: String)
    }
}

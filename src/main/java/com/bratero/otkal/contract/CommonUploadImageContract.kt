/*
 * Declares upload and delete requests in several overloads whose presenter methods return nothing,
 * so their results surface only through the view's two success callbacks.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.http.ApiException
import java.io.File

interface CommonUploadImageContract {

    interface View : BaseContract.BaseView {
        fun onUploadSuccess(data: List<String>, selectType: Int)
        fun onDeleteSuccess(data: String, position: Int)
        /**
         * Redeclared without a body, so every implementing view must supply showApiError itself.
         */
        override fun showApiError(e: ApiException)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun upload(files: List<File>, type: Int)
        fun upload(files: List<File>, type: Int, selectType: Int)
        fun delete(fileUrl: String)
        /**
         * The position parameter has the same name and type as the one onDeleteSuccess carries.
         */
        fun delete(fileUrl: String, position: Int)
        fun upload(path: String, type: Int)
    }
}

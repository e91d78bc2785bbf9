/*
 * Routes upload and delete calls to their fullest overloads. A single path is wrapped in a
 * one-element list, and the two-argument upload passes a selectType of -1. The one-argument delete
 * passes position 0.
 */
package com.bratero.otkal.presenter

import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.CommonUploadImageContract

import java.io.File

class CommonUploadImagePresenter(view: CommonUploadImageContract.View) : BasePresenter<CommonUploadImageContract.View>(view), CommonUploadImageContract.Presenter<CommonUploadImageContract.View> {
    /**
     * 上传多张图片，selectType 默认为 -1
     */
    override fun upload(files: List<File>, type: Int) {
        upload(files, type, -1)
    }

    override fun upload(files: List<File>, type: Int, selectType: Int) {
    }

    /**
     * 上传单张图片
     */
    override fun upload(path: String, type: Int) {
        val files = ArrayList<File>()
        files.add(File(path))
        upload(files, type)
    }

    override fun delete(fileUrl: String, position: Int) {

    }

    /**
     * 删除上传的图片，position 默认为 0
     * @param fileUrl
     */
    override fun delete(fileUrl: String) {
        delete(fileUrl, 0)
    }

}

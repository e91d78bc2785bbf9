/*
 * Fetches user info and per-type question counts, each with its own view callback, while logout
 * has no matching callback in this view.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.entity.UserInfoBean

interface UserInfoContract {

    interface View : BaseContract.BaseView {
        fun onUserInfo(data: UserInfoBean)
        fun onQuestionData(data: CourseNumEntity)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getUserInfo()
        fun getQuestionData(type: Int)
        fun logout()
    }
}

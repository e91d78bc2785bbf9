/*
 * Declares three independent requests, banner and count by Int type and learning skills with no
 * argument, each with its own view callback.
 */
package com.bratero.otkal.contract

import com.bratero.otkal.base.BaseContract
import com.bratero.otkal.entity.BannerEntity
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.entity.LearningSkillsEntity

interface CourseContract {

    interface View : BaseContract.BaseView {
        fun onQueryCount(data: CourseNumEntity)
        /**
         * The list is nullable, so implementations must handle a null banner result as well as an
         * empty one.
         */
        fun onBannerData(data: List<BannerEntity>?)
        fun onLearningSkills(data: List<LearningSkillsEntity>?, moreUrl: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun getBanner(type: Int)
        fun queryCount(type: Int)
        fun getLearningSkills()
    }
}

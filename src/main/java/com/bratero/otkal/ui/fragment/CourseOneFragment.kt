/*
 * Shows one course's home screen: a config label, practice and exam progress rings, error and
 * collection counts, a banner carousel and a learning-skills list, with tiles that open question,
 * exam or web screens for the course type. initData takes the type from the arguments and asks
 * CoursePresenter for counts, banners and skills. The presenter answers through onQueryCount,
 * onBannerData, onLearningSkills or showApiError, which fill the views and keep mData and moreUrl
 * for later clicks. Counts are asked for again in onResume and on an EventBus refresh event. The
 * EventBus registration made in initView is undone in onDestroyView.
 */
package com.bratero.otkal.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratero.otkal.R
import com.bratero.otkal.adapter.BannerAdapter
import com.bratero.otkal.adapter.LearningSkillsAdapter
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.CourseContract
import com.bratero.otkal.entity.BannerEntity
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.entity.LearningSkillsEntity
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.isLogin
import com.bratero.otkal.extension.isVip
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.setGone
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.CoursePresenter
import com.bratero.otkal.ui.activity.CollectActivity
import com.bratero.otkal.ui.activity.ErrorQuestionActivity
import com.bratero.otkal.ui.activity.ExamActivity
import com.bratero.otkal.ui.activity.QuestionActivity
import com.bratero.otkal.ui.activity.ScoreLogActivity
import com.bratero.otkal.ui.activity.SelectConfigActivity
import com.bratero.otkal.ui.activity.SpecialActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.ui.view.CircleProgressBar
import com.bratero.otkal.utils.Constant

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as its own click listener, presenter view, list item listener and banner delegate, so
 * every callback below runs on this one instance.
 */
class CourseOneFragment : BaseFragment(), View.OnClickListener, CourseContract.View,
    BaseQuickAdapter.OnItemClickListener,
    BGABanner.Delegate<View, BannerEntity> {

    private lateinit var mAdapter: LearningSkillsAdapter
    private lateinit var mCoursePresenter: CoursePresenter
    /**
     * Set only by onQueryCount, so the collect and error tiles check isInitialized, because a tap
     * can come before the first count arrives.
     */
    private lateinit var mData: CourseNumEntity
    /**
     * Course type sent with every presenter request and most intents; it stays 1 until initData
     * reads the arguments.
     */
    var type = 1
    /**
     * Stays empty until onLearningSkills supplies a value; the ll_more tile passes whatever is
     * held at tap time.
     */
    private var moreUrl = ""

    companion object {
        /**
         * Puts courseType in the fragment arguments under Constant.DATA, so the value is restored
         * with the fragment when Android recreates it.
         */
        fun getInstance(courseType: Int): CourseOneFragment {
            return CourseOneFragment().apply {
                this.arguments = Bundle().apply { this.putInt(Constant.DATA, courseType) }
            }
        }
    }


    override fun getLayoutId() = R.layout.fragment_course_one

    /**
     * Registers with EventBus here and unregisters in onDestroyView; these two calls must stay
     * paired, because EventBus throws when the same subscriber registers twice.
     */
    override fun initView(convertView: View) {
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.ll_practise).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_exam).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_remind).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_process).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_select_config).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_vr_car).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_score).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_special).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_collect).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_error).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_exercise).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_more).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_quick).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_img).setOnClickListener(this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Turns off the list's own nested scrolling, so scroll gestures go to its parent instead.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        mAdapter = LearningSkillsAdapter(R.layout.item_learning_skills)
        mAdapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The adapter shows this view while its data is empty; its btn_reg button leads to the
        // retry branch in onClick.
        val errorView = LayoutInflater.from(activity)
            .inflate(R.layout.empty_netword_error, null)
        errorView.findViewById<View>(R.id.btn_reg).setOnClickListener(this)
        mAdapter.setEmptyView(errorView)
        requireView().findViewById<BGABanner>(R.id.banner).setAdapter(
            activity?.let { BannerAdapter(it) })
        requireView().findViewById<BGABanner>(R.id.banner).setDelegate(this)
    }

    override fun initData() {
        // The default 1 applies only when there are no arguments at all; a bundle without the key
        // makes getInt return 0.
        type = arguments?.getInt(Constant.DATA) ?: 1
        mCoursePresenter = CoursePresenter(this)
        mCoursePresenter.setTag(this)
        // Sends three separate requests, each answered by its own callback, so the views can fill
        // in any order.
        mCoursePresenter.queryCount(type)
        mCoursePresenter.getBanner(type)
        mCoursePresenter.getLearningSkills()
        initConfigData()
    }

    /**
     * Joins language, city and car type with full-width commas and skips the city separator when
     * the city is blank. For example, a blank city gives language + "，" + carType. It runs from
     * initData and again from onResume, so changes made on other screens show up on return.
     */
    fun initConfigData() {
        val languageStr =
            getString(if (ConfigManager.getInstance().language == 0) R.string.cn_zh else R.string.cn_ug)
        val cityStr: String = ConfigManager.getInstance().selectCity
        val carTypeStr = ConfigManager.getInstance().getCarTypeModel(activity)
        val configStr = languageStr + "，" + cityStr + (if (cityStr.isBlank()) "" else "，") + carTypeStr
        requireView().findViewById<TextView>(R.id.tv_config).text = configStr
    }

    /**
     * Most tiles need isVip(this), ll_score needs isLogin(), and ll_process, rl_img, ll_more,
     * ll_select_config and btn_reg open or run with no check. Each QuestionActivity tile sends its
     * own SOURCE value along with the course type.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_exercise -> {
                if (isVip(this)) {
                    startActivity(
                        Intent(activity, QuestionActivity::class.java)
                            .putExtra(Constant.SOURCE, 7)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }
            R.id.ll_exam -> {
                if (isVip(this)) {
                    startActivity(
                        Intent(activity, ExamActivity::class.java)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }
            R.id.ll_process -> {
                startActivity(
                    Intent(activity, QuestionActivity::class.java)
                        .putExtra(Constant.SOURCE, -1)
                        .putExtra(Constant.TYPE, type)
                )

            }
            R.id.ll_quick -> {
                if (isVip(this)) {
                    startActivity(
                        Intent(activity, QuestionActivity::class.java)
                            .putExtra(Constant.SOURCE, 8)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }
            R.id.ll_special -> {
                if (isVip(this)) {
                    startActivity(
                        Intent(activity, SpecialActivity::class.java)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }
            R.id.rl_img -> {
                startActivity(
                    Intent(activity, WebActivity::class.java)
                        .putExtra(Constant.URL, Api.HOME_WX_LINK)
                )
            }
            R.id.ll_remind -> {

                if (isVip(this)) {
                    startActivity(
                        Intent(activity, QuestionActivity::class.java)
                            .putExtra(Constant.SOURCE, 9)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }
            R.id.ll_collect -> {
                if (isVip(this)) {
                    // Opens the collection screen only when counts have loaded and are above zero;
                    // otherwise it shows a toast, including when no counts have arrived yet.
                    if (this::mData.isInitialized && mData.collectNum > 0) {
                        startActivity(
                            Intent(activity, CollectActivity::class.java)
                                .putExtra(Constant.TYPE, type)
                        )
                    } else {
                        this.getString(R.string.no_collection_questions).toast()
                    }
                }
            }
            R.id.ll_error -> {
                if (isVip(this)) {
                    // Applies the same gate as the collect tile, using errorNum.
                    if (this::mData.isInitialized && mData.errorNum > 0) {
                        startActivity(
                            Intent(activity, ErrorQuestionActivity::class.java)
                                .putExtra(Constant.TYPE, type)
                        )
                    } else {
                        this.getString(R.string.no_wrong_set_of_questions).toast()
                    }
                }
            }
            R.id.ll_score -> {
                if (isLogin()) {
                    startActivity(
                        Intent(activity, ScoreLogActivity::class.java)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }

            R.id.ll_practise -> {
                if (isVip(this)) {
                    startActivity(
                        Intent(activity, QuestionActivity::class.java)
                            .putExtra(Constant.SOURCE, 0)
                            .putExtra(Constant.TYPE, type)
                    )
                }
            }
            R.id.ll_vr_car -> {
                if (isVip(this)) {
                    startActivity(
                        Intent(activity, WebActivity::class.java)
                            .putExtra(Constant.URL, Api.VR_CAR)
                            .putExtra(Constant.TITLE, getString(R.string.vr_car))
                    )
                }
            }
            R.id.ll_more -> {
                startActivity(
                    Intent(activity, WebActivity::class.java)
                        .putExtra(Constant.URL, moreUrl)
                        .putExtra(Constant.TITLE, getString(R.string.learning_skills))
                )
            }
            R.id.ll_select_config -> {
                startActivity(Intent(activity, SelectConfigActivity::class.java)
                    .putExtra(Constant.TYPE, 1))
            }
            // Reloads only the banner and skills, which are the data behind the empty view; counts
            // still refresh through onResume and events.
            R.id.btn_reg -> {
                // Retry from the network error view
                loading()
                mCoursePresenter.getBanner(type)
                mCoursePresenter.getLearningSkills()
            }
        }
    }

    /**
     * Uses position directly as an index into the adapter's current data to find the item URL.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra(Constant.URL, mAdapter.data[position].url)
                .putExtra(Constant.TITLE, getString(R.string.text_detail))
        )
    }

    /**
     * model may be null, and then both URL and title extras are null.
     */
    override fun onBannerItemClick(
        banner: BGABanner?, itemView: View?,
        model: BannerEntity?, position: Int
    ) {
        startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra(Constant.URL, model?.url)
                .putExtra(Constant.TITLE, model?.title)
        )
    }

    /**
     * Saves the entity for the collect and error gates, then writes the counters and both rings.
     */
    override fun onQueryCount(data: CourseNumEntity) {
        mData = data
        requireView().findViewById<TextView>(R.id.tv_practise).text =
            data.practiseNum.toString() + "/" + data.questionNum.toString()
        requireView().findViewById<TextView>(R.id.tv_exam).text = data.maxScore.toString()
        requireView().findViewById<TextView>(R.id.tv_error_num).text = data.errorNum.toString()
        requireView().findViewById<TextView>(R.id.tv_collect_num).text = data.collectNum.toString()
        requireView().findViewById<TextView>(R.id.tv_error_num).setGone(data.errorNum > 0)
        requireView().findViewById<TextView>(R.id.tv_collect_num).setGone(data.collectNum > 0)
        // Float percent, so 1 practised of 300 gives 0.33 rather than 0. With questionNum 0 and
        // practiseNum 0 this is NaN, and NaN.toInt() is 0.
        val percent = data.practiseNum * 100f / data.questionNum
        // Any started practice shows at least 1
        val progress = if (data.practiseNum <= 0) {
            percent.toInt()
        } else {
            if (percent < 1) {
                1
            } else {
                percent.toInt()
            }
        }
        requireView().findViewById<CircleProgressBar>(R.id.circle_progress_bar).setProgress(progress)
        // The exam ring takes maxScore directly as its progress value.
        requireView().findViewById<CircleProgressBar>(R.id.exam_progress).setProgress(data.maxScore)
    }

    /**
     * hideLoading ends the spinner that the btn_reg retry started; the list, which may be null,
     * goes to the banner unchanged.
     */
    override fun onBannerData(data: List<BannerEntity>?) {
        hideLoading()
        requireView().findViewById<BGABanner>(R.id.banner).setData(R.layout.item_home_banner, data, null)
    }

    /**
     * Stores moreUrl before updating the list, so ll_more has the new URL once the items show.
     * Empty or null data brings back the error view.
     */
    override fun onLearningSkills(data: List<LearningSkillsEntity>?, moreUrl: String) {
        hideLoading()
        this.moreUrl = moreUrl
        mAdapter.setNewData(data)
    }

    /**
     * Failures are only logged. The spinner is hidden, and the empty view stays as the way to
     * retry.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.logE("CourseOneFragment")
    }

    /**
     * The isInitialized guard avoids UninitializedPropertyAccessException if onResume runs before
     * initData has created the presenter.
     */
    override fun onResume() {
        super.onResume()
        initConfigData()
        if (this::mCoursePresenter.isInitialized) {
            mCoursePresenter.queryCount(type)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Receives String events on the main thread, because the count callback updates views; strings
     * other than the refresh constant are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        when (event) {
            Constant.EVENT_BUS_REFRESH_HOME_NUM -> {
                if (this::mCoursePresenter.isInitialized) {
                    mCoursePresenter.queryCount(type)
                }
            }
        }
    }
}

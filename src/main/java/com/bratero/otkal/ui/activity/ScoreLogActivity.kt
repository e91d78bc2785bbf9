/*
 * Shows a two-tab pager for one exam subject. The first tab lists the user's own grade records.
 * The second tab loads a ranking page whose URL is built from the car type and the subject.
 * configView reads the subject, builds the fragments and pager adapter, and binds a tab navigator
 * to the pager. The back icon finishes the screen.
 */
package com.bratero.otkal.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.ScoreLogMagicIndicatorAdapter
import com.bratero.otkal.adapter.ViewPagerAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.http.Api
import com.bratero.otkal.ui.fragment.CourseTwoFragment
import com.bratero.otkal.ui.fragment.ScoreLogFragment
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.activity_score_log.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

//成绩记录
class ScoreLogActivity : BaseActivity(),View.OnClickListener {

    private var type = 0
    private lateinit var tabFragments: ArrayList<Fragment>
    private lateinit var mAdapter: ViewPagerAdapter

    override fun configView() {
        // The subject falls back to 1 when the intent has no TYPE extra; the field's 0 only holds
        // until configView runs.
        type = intent.getIntExtra(Constant.TYPE,1)
        StatusBarCompat.setStatusBarColor(this,ContextCompat.getColor(this,R.color.app_color))
        rl_top.setBackgroundColor(ContextCompat.getColor(this,R.color.app_color))
        iv_back.setOnClickListener(this)

        val titles = arrayListOf(getString(R.string.my_grades),getString(R.string.use_rank))

        // Parameters are joined with '&' onto Api.USER_RANK as it stands, so for type 4 the URL
        // ends in '&cartype=<server car type>&kemu=4'.
        val rankUrl = Api.USER_RANK + "&cartype=" + ConfigManager.getInstance().convertServerCarType() +
                "&kemu=" + type
        tabFragments = arrayListOf(
                ScoreLogFragment.getInstance(type),
                CourseTwoFragment.getInstance(rankUrl)
        )
        mAdapter = ViewPagerAdapter(
                supportFragmentManager,
                tabFragments
        )
        viewPager.adapter = mAdapter
        val commonNavigator = CommonNavigator(this)
        // With adjustMode off, each tab title keeps its own width instead of sharing the bar
        // evenly.
        commonNavigator.adjustMode = false
        commonNavigator.adapter = ScoreLogMagicIndicatorAdapter(titles, viewPager)

        magicIndicator.navigator = commonNavigator

        // Binding comes after both adapters are set, so page changes, including the currentItem
        // change below, move the indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // open on the ranking tab
        viewPager.currentItem = 1
        // A limit of 2 covers both pages, so neither fragment is torn down while the other one is
        // shown.
        viewPager.offscreenPageLimit = 2
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_score_log
    }

    override fun initData() {
    }

    override fun configData() {
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back ->{
                finish()
            }
        }
    }
}

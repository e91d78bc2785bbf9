/*
 * Shows chapter practice for the subject passed in the intent. It uses a pager with a single tab
 * and a one-title indicator. The setup is the same sequence of pager adapter, CommonNavigator and
 * ViewPagerHelper binding used by the tabbed score screen. The back icon finishes the activity.
 */
package com.bratero.otkal.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.MagicIndicatorAdapter
import com.bratero.otkal.adapter.ViewPagerAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.ui.fragment.SpecialFragment
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.activity_special.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

//专项练习
class SpecialActivity : BaseActivity() {
    private var type = 1
    private lateinit var tabFragments: ArrayList<Fragment>
    private lateinit var mAdapter: ViewPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_special
    }

    override fun initData() {
    }

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        // Defaults to subject 1 when the intent carries no TYPE extra, which matches the field's
        // initial value.
        type = intent.getIntExtra(Constant.TYPE,1)
        tv_title.text = getString(R.string.chapter_exercise)
        val titles = arrayListOf(getString(R.string.chapter_exercise))

        tabFragments = arrayListOf(
                SpecialFragment.getInstance(type, 1)
        )

        mAdapter = ViewPagerAdapter(
                supportFragmentManager,
                tabFragments
        )
        view_pager.adapter = mAdapter
        val commonNavigator = CommonNavigator(this)
        // adjustMode on stretches the single title across the full width of the bar.
        commonNavigator.adjustMode = true
        commonNavigator.adapter = MagicIndicatorAdapter(this, titles, view_pager)
        magicIndicator.navigator = commonNavigator
        // Binding after both adapters are set lets page changes on view_pager update the
        // indicator.
        ViewPagerHelper.bind(magicIndicator, view_pager)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun configData() {
    }
}

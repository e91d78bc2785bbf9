/*
 * Builds the tab strip for a MagicIndicator CommonNavigator: getCount sizes it from titles,
 * getTitleView makes one text tab per title, and getIndicator makes a single underline in the app
 * color. The style fields are read only when the navigator asks for views, so they must be set
 * before the navigator is attached or rebuilt. Tapping a tab either moves mViewPager to that page
 * or, when a listener is set, passes the index to the listener instead.
 */
package com.bratero.otkal.adapter

import android.content.Context
import android.graphics.Color
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.R
import com.bratero.otkal.extension.logD
import com.bratero.otkal.utils.UiUtils
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Supplies one tab title per entry of titles, plus the line indicator, for a MagicIndicator bound to
 * mViewPager.
 */
class MagicIndicatorAdapter(
    private var mContext: Context,
    private var titles: List<String>,
    private var mViewPager: ViewPager
) : CommonNavigatorAdapter() {

    /**
     * Color for unselected tab text. The gray default is replaced in init by R.color.font_gray, so
     * only a value assigned after construction takes effect.
     */
    var normalColor = Color.GRAY
    var textSize = 15f
    /**
     * Underline width, passed through UiUtils.dip2px in getIndicator. With MODE_EXACTLY the line
     * keeps this width instead of stretching to fit the title.
     */
    var lineWidth = 15f

    interface MagicIndicatorClick {
        fun onMagicIndicatorClick(index: Int)
    }

    var mMagicIndicatorClickListener: MagicIndicatorClick? = null

    init {
        normalColor = ContextCompat.getColor(mContext, R.color.font_gray)
    }

    override fun getCount(): Int {
        "${titles.size}---------".logD()
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        "2222222222222".logD()
        val simplePagerTitleView = SimplePagerTitleView(context)
        simplePagerTitleView.text = titles[index]
        simplePagerTitleView.minWidth = UiUtils.dip2px(60f)
        simplePagerTitleView.textSize = textSize
        simplePagerTitleView.normalColor = normalColor
        simplePagerTitleView.selectedColor = ContextCompat.getColor(mContext, R.color.app_color)
        // A set listener fully replaces the default page switch, so the ViewPager moves only if
        // the listener moves it.
        simplePagerTitleView.setOnClickListener {
            if (mMagicIndicatorClickListener == null) {
                mViewPager.currentItem = index
            } else {
                mMagicIndicatorClickListener?.onMagicIndicatorClick(index)
            }
        }
        return simplePagerTitleView
    }

    /**
     * Only swaps the list; getCount and getTitleView read the new titles the next time the
     * navigator calls them.
     */
    fun setData(data: List<String>) {
        titles = data
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.lineWidth = UiUtils.dip2px(lineWidth).toFloat()
        indicator.startInterpolator = AccelerateInterpolator()
        indicator.endInterpolator = DecelerateInterpolator(2.0f)
        indicator.setColors(ContextCompat.getColor(context, R.color.app_color))
        return indicator
    }
}

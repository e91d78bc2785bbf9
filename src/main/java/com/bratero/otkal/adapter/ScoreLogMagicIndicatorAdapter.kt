/*
 * Builds a tab strip for a MagicIndicator CommonNavigator, with one text tab per fixed title and a
 * white underline. textSize and lineWidth are read when the navigator requests views, so they must
 * be set before it is attached. Tapping a tab moves mViewPager to that page unless a listener is
 * set, in which case only the listener receives the index.
 */
package com.bratero.otkal.adapter

import android.content.Context
import android.graphics.Color
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.R
import com.bratero.otkal.utils.UiUtils
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class ScoreLogMagicIndicatorAdapter(
    private val titles: List<String>,
    private val mViewPager: ViewPager
) : CommonNavigatorAdapter() {

    var textSize = 15f
    /**
     * Underline width, default 45, converted with UiUtils.dip2px. MODE_EXACTLY keeps the line at
     * this width whatever the title length.
     */
    var lineWidth = 45f

    interface MagicIndicatorClick {
        fun onMagicIndicatorClick(index: Int)
    }

    var mMagicIndicatorClickListener: MagicIndicatorClick? = null

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView = SimplePagerTitleView(context)
        simplePagerTitleView.text = titles[index]
        simplePagerTitleView.minWidth = UiUtils.dip2px(60f)
        simplePagerTitleView.textSize = textSize
        // Colors come from the view's context because this adapter holds no Context of its own.
        // Unselected tabs use gray_ea and the selected tab uses white.
        simplePagerTitleView.normalColor = ContextCompat.getColor(context,R.color.gray_ea)
        simplePagerTitleView.selectedColor = Color.WHITE
        simplePagerTitleView.setOnClickListener {
            if (mMagicIndicatorClickListener == null) {
                mViewPager.currentItem = index
            } else {
                mMagicIndicatorClickListener?.onMagicIndicatorClick(index)
            }
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        // The line height is converted with the library's UIUtil, while the width uses UiUtils.
        // The start and end interpolators differ, so the two ends of the line move at different
        // rates during a page scroll.
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.lineWidth = UiUtils.dip2px(lineWidth).toFloat()
        indicator.startInterpolator = AccelerateInterpolator()
        indicator.endInterpolator = DecelerateInterpolator(2.0f)
        indicator.setColors(Color.WHITE)
        return indicator
    }
}

// StackTransformer: the question pager transformer.
package com.bratero.otkal.common

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Paging like a stack of sheets: one page slides while the page beneath stays where it is. In
 * Chinese (pages drawn in reverse order, current page on top) the current page slides off over
 * the next one; otherwise the next page slides in over the current one.
 */
class StackTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val holdNext = ConfigManager.getInstance().language == 0
        page.translationX = if (holdNext && position > 0 && position <= 1) {
            -page.width * position
        } else if (!holdNext && position < 0 && position >= -1) {
            -page.width * position
        } else {
            0f
        }
    }
}

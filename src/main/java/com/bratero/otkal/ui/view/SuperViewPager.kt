// SuperViewPager: the home pager view.
package com.bratero.otkal.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The app's ViewPager; it adds nothing to the stock one.
 */
class SuperViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs)

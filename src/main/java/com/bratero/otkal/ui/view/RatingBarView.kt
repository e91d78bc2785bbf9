// RatingBarView: the star rating view.
package com.bratero.otkal.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of 5 stars, the first count of them filled. Setting either drawable redraws the stars
 * already shown.
 */
class RatingBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val starCount = 5
    private val starSize = (14 * resources.displayMetrics.density).toInt()
    private val starPadding = (2 * resources.displayMetrics.density).toInt()
    private var count = 0

    var starEmptyDrawable: Drawable? = null
        set(value) {
            field = value
            render()
        }

    var starFillDrawable: Drawable? = null
        set(value) {
            field = value
            render()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        for (i in 0 until starCount) {
            val star = ImageView(context)
            val params = LayoutParams(starSize, starSize)
            params.marginEnd = starPadding
            addView(star, params)
        }
    }

    /**
     * Fills the first count stars (0..5). The flag is accepted for callers and has no effect on
     * the drawing.
     */
    fun setStar(count: Int, flag: Boolean) {
        this.count = count.coerceIn(0, starCount)
        render()
    }

    private fun render() {
        for (i in 0 until starCount) {
            // Each star gets its own copy, since one Drawable cannot be shown by several views.
            val drawable = if (i < count) starFillDrawable else starEmptyDrawable
            (getChildAt(i) as ImageView).setImageDrawable(drawable?.constantState?.newDrawable()?.mutate() ?: drawable)
        }
    }
}

// UiUtils: the dp helper.
package com.bratero.otkal.utils

import com.bratero.otkal.app.App

object UiUtils {

    /**
     * dp to px with the screen density, rounded.
     */
    fun dip2px(dp: Float): Int {
        val scale = App.app.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }
}

/*
 * Maps the questionBgStyle setting from ConfigManager onto theme resources: 2 selects the eye-care
 * set, 1 the night set, and any other value the default set. Each extension reads the setting at
 * the moment it is called, so views already styled must call again after the style changes. Colors
 * and drawables are resolved through App.app rather than the view's own context. Plain wrapper
 * functions let callers pass the view as an argument, and convertResult turns answer codes into
 * display text.
 */
package com.bratero.otkal.extension

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.ui.view.RatingBarView

/**
 * 扩展方法：文件名使用首字母大写
 */
// 收藏
fun ImageView.setCollectImg(isFava: Int) {
    // Only isFava equal to 1 counts as collected; any other value shows the uncollected icon, and
    // eye-care and default share the same collected icon.
    when (ConfigManager.getInstance().questionBgStyle) {
        2 -> setImageResource(if (isFava == 1) R.mipmap.ic_collect else R.mipmap.ic_collects_eye)
        1 -> setImageResource(if (isFava == 1) R.mipmap.ic_collect_night else R.mipmap.ic_collects_night)
        else -> setImageResource(if (isFava == 1) R.mipmap.ic_collect else R.mipmap.ic_collects)
    }
}

// 评分
fun RatingBarView.setStartImgs() {
    // Both star drawables are replaced together; eye-care and default share the filled star
    // ic_start, so only night changes the filled look.
    when (ConfigManager.getInstance().questionBgStyle) {
        2 -> {
            starEmptyDrawable = ContextCompat.getDrawable(App.app, R.mipmap.ic_starts_eye)
            starFillDrawable = ContextCompat.getDrawable(App.app, R.mipmap.ic_start)
        }
        1 -> {
            starEmptyDrawable = ContextCompat.getDrawable(App.app, R.mipmap.ic_starts_night)
            starFillDrawable = ContextCompat.getDrawable(App.app, R.mipmap.ic_start_night)
        }
        else -> {
            starEmptyDrawable = ContextCompat.getDrawable(App.app, R.mipmap.ic_starts)
            starFillDrawable = ContextCompat.getDrawable(App.app, R.mipmap.ic_start)
        }
    }
}

// 背景色
fun View.setBgColor() {
    // Styles other than 1 or 2, including unset values, fall back to a white background.
    when (ConfigManager.getInstance().questionBgStyle) {
        2 -> setBackgroundColor(ContextCompat.getColor(App.app, R.color.eye_bg))
        1 -> setBackgroundColor(ContextCompat.getColor(App.app, R.color.night_bg))
        else -> setBackgroundColor(ContextCompat.getColor(App.app, R.color.white))
    }
}

// 线条颜色
fun View.setLineColor() {
    // The line color is applied as the view's background, so it suits thin divider views.
    when (ConfigManager.getInstance().questionBgStyle) {
        2 -> setBackgroundColor(ContextCompat.getColor(App.app, R.color.eye_yellow))
        1 -> setBackgroundColor(ContextCompat.getColor(App.app, R.color.night_black))
        else -> setBackgroundColor(ContextCompat.getColor(App.app, R.color.app_line_color))
    }
}

// 字体颜色
fun TextView.setStyleFontColor() {
    when (ConfigManager.getInstance().questionBgStyle) {
        // Eye-care and default both use font_color, so only night mode changes primary text.
        2 -> setTextColor(ContextCompat.getColor(App.app, R.color.font_color))
        1 -> setTextColor(ContextCompat.getColor(App.app, R.color.night_font_color))
        else -> setTextColor(ContextCompat.getColor(App.app, R.color.font_color))
    }
}

// 副字体颜色
fun TextView.setStyleSubColor() {
    when (ConfigManager.getInstance().questionBgStyle) {
        2 -> setTextColor(ContextCompat.getColor(App.app, R.color.eye_font_sub_color))
        1 -> setTextColor(ContextCompat.getColor(App.app, R.color.night_font_sub_color))
        else -> setTextColor(ContextCompat.getColor(App.app, R.color.font_sub_gray))
    }
}

// 绿色字体颜色
fun TextView.setStyleGreenColor() {
    when (ConfigManager.getInstance().questionBgStyle) {
        // Green text keeps app_color everywhere except night mode.
        2 -> setTextColor(ContextCompat.getColor(App.app, R.color.app_color))
        1 -> setTextColor(ContextCompat.getColor(App.app, R.color.night_green))
        else -> setTextColor(ContextCompat.getColor(App.app, R.color.app_color))
    }
}

/**
 * The extension setBgColor on View already compiles to a static setBgColor(View) in this file's
 * class, so without JvmName these wrappers would clash with it on the JVM.
 */
@JvmName("setBgColorOf") fun setBgColor(v: View) = v.setBgColor()
@JvmName("setLineColorOf") fun setLineColor(v: View) = v.setLineColor()
@JvmName("setStyleFontColorOf") fun setStyleFontColor(v: TextView) = v.setStyleFontColor()
@JvmName("setStyleSubColorOf") fun setStyleSubColor(v: TextView) = v.setStyleSubColor()
@JvmName("setStyleGreenColorOf") fun setStyleGreenColor(v: TextView) = v.setStyleGreenColor()

// 设置字体颜色（isPrimary 为主色，否则为副色）
fun TextView.setStyleColor(isPrimary: Boolean) {
    // Combines the primary and sub color choices behind one flag, using the same per-style colors
    // as setStyleFontColor and setStyleSubColor.
    when (ConfigManager.getInstance().questionBgStyle) {
        2 -> setTextColor(ContextCompat.getColor(App.app, if (isPrimary) R.color.font_color else R.color.eye_font_sub_color))
        1 -> setTextColor(ContextCompat.getColor(App.app, if (isPrimary) R.color.night_font_color else R.color.night_font_sub_color))
        else -> setTextColor(ContextCompat.getColor(App.app, if (isPrimary) R.color.font_color else R.color.font_sub_gray))
    }
}

/**
 * Only the exact strings "Y" and "N" are translated; anything else, including lowercase or empty
 * text, comes back unchanged.
 */
fun String.convertResult(context: Context?): String {
    return when {
        // With a null context the built-in literal is used, so "Y" with no context yields "对".
        this == "Y" -> context?.getString(R.string.correct) ?: "对"
        this == "N" -> context?.getString(R.string.wrong) ?: "错"
        else -> this
    }
}

/*
 * Short helpers for showing and hiding views and for placing one drawable beside a TextView's
 * text. Each image setter replaces all four compound drawables, so setting one side clears the
 * others. Drawables load through App.app at their intrinsic size.
 */
package com.bratero.otkal.extension

import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.bratero.otkal.app.App

// 显示/隐藏 View的扩展方法
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * setGone hides with GONE, freeing layout space, while setVisible hides with INVISIBLE, keeping
 * the space; both show with VISIBLE when true.
 */
fun View.setGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

// TextView 图片设置扩展方法
fun TextView.setLeftImage(@DrawableRes resId: Int) {
    // The other three positions are passed null, so any drawable set earlier on those sides is
    // removed.
    setCompoundDrawablesWithIntrinsicBounds(
        ContextCompat.getDrawable(App.app, resId),
        null,
        null,
        null
    )
}

fun TextView.setTopImage(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(
        null,
        ContextCompat.getDrawable(App.app, resId),
        null,
        null
    )
}

fun TextView.setRightImage(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(
        null,
        null,
        ContextCompat.getDrawable(App.app, resId),
        null
    )
}

fun TextView.setBottomImage(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(
        null,
        null,
        null,
        ContextCompat.getDrawable(App.app, resId)
    )
}

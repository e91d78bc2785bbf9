/*
 * Glide helpers for ImageView. Two of them load images bundled under the jiakao folder in the
 * app's assets by relative path, and one loads any URL with a centre crop and rounded corners.
 * loadQuestionImg also inspects the decoded drawable so it can give portrait images a fixed
 * height.
 */
package com.bratero.otkal.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bratero.otkal.common.GlideRoundTransform
import com.bratero.otkal.utils.UiUtils

fun ImageView.load(context: Context, url: String) {
    Glide.with(context).load("file:///android_asset/jiakao/$url").into(this)
}

fun ImageView.loadQuestionImg(context: Context, url: String) {
    Glide.with(context).load("file:///android_asset/jiakao/$url").listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            // Returning false leaves the failure to Glide's normal handling.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // Portrait images get a fixed height
            if (resource?.intrinsicHeight ?: 0 > resource?.intrinsicWidth ?: 0) {
                // 245dp is converted to pixels for this screen. A 300x500 image is taller than
                // wide and gets this height, while a 500x300 image keeps its current height.
                layoutParams.height = UiUtils.dip2px(245f)
            }
            // Returning false lets Glide still set the drawable on the view.
            return false
        }

    }).into(this)
}


fun ImageView.loadRadius(context: Context, url: String, radius: Int) {
    Glide.with(context)
            .load(url)
            .apply(RequestOptions().centerCrop().transform(GlideRoundTransform(radius)))
            .into(this)
}

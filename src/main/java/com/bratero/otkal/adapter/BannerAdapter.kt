/*
 * Fills each banner page by loading the entity's titlepic into the page's iv image view with
 * Glide, with GlideRoundTransform(10) applied for rounded corners.
 */
package com.bratero.otkal.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratero.otkal.R
import com.bratero.otkal.common.GlideRoundTransform
import com.bratero.otkal.entity.BannerEntity

class BannerAdapter(private val context: Context) : BGABanner.Adapter<LinearLayout, BannerEntity> {
    override fun fillBannerItem(banner: BGABanner, itemView: LinearLayout, model: BannerEntity?, position: Int) {
        val image = itemView.findViewById<ImageView>(R.id.iv)
        // Glide is tied to the adapter's own context, not to the page view. model is nullable, so
        // a null model passes a null titlepic.
        Glide.with(context).load(model?.titlepic)
            .apply(
                RequestOptions()
                    .transform(GlideRoundTransform(10))
            )
            .into(image)
    }
}

/*
 * Fills privilege rows with title and intro text and loads each item's icon into the row's image
 * view through Glide.
 */
package com.bratero.otkal.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.VipEntity

class VipPrivilegeAdapter(layoutResId: Int) : BaseQuickAdapter<VipEntity.PrivilegeBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: VipEntity.PrivilegeBean) {
        helper.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_info,item.intro)
        // Glide loads the icon asynchronously, using the adapter's context.
        Glide.with(mContext)
            .load(item.icon)
            .into(helper.getView<ImageView>(R.id.iv_icon))
    }
}

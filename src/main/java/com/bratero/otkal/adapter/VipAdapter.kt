/*
 * Binds VIP package entries into list rows with name, intro and price, and highlights the row
 * whose layout position equals selectIndex with a yellow check circle and title, while every other
 * row is gray.
 */
package com.bratero.otkal.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.VipEntity

class VipAdapter(layoutResId: Int) : BaseQuickAdapter<VipEntity.PackageBean, BaseViewHolder>(layoutResId) {

    /**
     * Only convert reads this, so a change shows only on rows bound afterwards; with the default 0
     * the first row is highlighted.
     */
    public var selectIndex=0

    override fun convert(helper: BaseViewHolder, item: VipEntity.PackageBean) {
        helper.setText(R.id.tv_title,item.name)
            .setText(R.id.tv_info,item.intro.toString())
            .setText(R.id.tv_prices,item.price.toString())
        if (helper.layoutPosition==selectIndex){
            helper.setBackgroundRes(R.id.iv_check,R.drawable.bg_vip_yellow_circle)
                .setTextColor(R.id.tv_title,ContextCompat.getColor(mContext,R.color.vip_yellow))
        }else{
            helper.setBackgroundRes(R.id.iv_check,R.drawable.bg_gray_e3_circle)
                .setTextColor(R.id.tv_title,ContextCompat.getColor(mContext,R.color.font_gray))
        }
    }
}

/*
 * Binds city names to a list. When type is above 0, the entry equal to ConfigManager.selectCity
 * gets the blue background and every other entry gets the gray one.
 */
package com.bratero.otkal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager

class CityHotAdapter (layoutResId: Int,private val type:Int = 0) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv,item)
        // With the default type of 0 the layout background is never set, so no entry is
        // highlighted.
        if (type > 0){
            // Uses exact string equality, so a name that differs only in spacing or case is not
            // highlighted.
            if (ConfigManager.getInstance().selectCity == item){
                helper.setBackgroundRes(R.id.layout, R.drawable.bg_blue_tra_5)
            }else helper.setBackgroundRes(R.id.layout, R.drawable.bg_gray_f5_5)
        }
    }
}

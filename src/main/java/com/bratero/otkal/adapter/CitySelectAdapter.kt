/*
 * Binds a sectioned city list: header rows show the section's header and normal rows show the
 * wrapped t value.
 */
package com.bratero.otkal.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.CitySectionEntity

class CitySelectAdapter (layoutResId: Int, headLayout: Int, list: List<CitySectionEntity>)
    : BaseSectionQuickAdapter<CitySectionEntity, BaseViewHolder>(layoutResId,headLayout,list){

    override fun convertHead(helper: BaseViewHolder?, item: CitySectionEntity?) {
        // Tolerates a null helper or item, and shows an empty string when the header is null.
        helper?.setText(R.id.tv,item?.header ?:"")
    }

    override fun convert(helper: BaseViewHolder, item: CitySectionEntity) {
        helper.setText(R.id.tv,item.t)
    }
}

/*
 * Binds each chapter row: its index, its name and its num, with the two numbers shown as text.
 */
package com.bratero.otkal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.SpecialChapterEntity

class SpecialAdapter(layoutResId: Int) :
    BaseQuickAdapter<SpecialChapterEntity.KemuBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SpecialChapterEntity.KemuBean) {
        helper.setText(R.id.tv_index, item.index.toString())
            .setText(R.id.tv_content, item.name)
            .setText(R.id.tv_num, item.num.toString())
    }
}

/*
 * Binds learning-skill entries: the title, the diggnum and onclick counts, and the titlepic image
 * loaded through loadRadius with a radius of 5.
 */
package com.bratero.otkal.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.LearningSkillsEntity
import com.bratero.otkal.extension.loadRadius

class LearningSkillsAdapter(layoutResId: Int) : BaseQuickAdapter<LearningSkillsEntity, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LearningSkillsEntity) {
        helper.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_like_num,item.diggnum)
            .setText(R.id.tv_read_num,item.onclick)
        helper.getView<ImageView>(R.id.iv).loadRadius(mContext,item.titlepic,5)
    }
}

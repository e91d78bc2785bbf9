/*
 * Shows question-and-answer rows, prefixing the question and the answer each with a label from
 * string resources and a fullwidth colon, so label language follows the context's resources.
 */
package com.bratero.otkal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.VipEntity

class VipQAAdapter (layoutResId: Int) : BaseQuickAdapter<VipEntity.QuestionsBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: VipEntity.QuestionsBean) {
        helper.setText(R.id.tv_question, mContext.getString(R.string.ask)+"\uff1a"+item.ask)
            .setText(R.id.tv_answer, mContext.getString(R.string.qa_answer)+"\uff1a"+item.answer)
    }
}

/*
 * Draws a grid of numbered answer bubbles, one per QuestionEntity. Each bubble is colored by the
 * item's isError state and outlined when its position equals selectIndex, and setSelect moves that
 * outline and rebinds every row.
 */
package com.bratero.otkal.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.QuestionEntity

class QuestionLogAdapter(layoutResId: Int) : BaseQuickAdapter<QuestionEntity, BaseViewHolder>(layoutResId) {

    var selectIndex = 0

    override fun convert(helper: BaseViewHolder, item: QuestionEntity) {
        // Shows the 1-based position, so the item at layoutPosition 4 reads "5". The text color is
        // set to font_color first because a recycled view may still carry the previous row's
        // color.
        helper.setText(R.id.tv_content, (helper.layoutPosition + 1).toString())
        helper.setTextColor(
            R.id.tv_content,
            ContextCompat.getColor(mContext, R.color.font_color)
        )
        // isError 0 stays gray, 1 uses app_color text with a green background, and 2 uses
        // answer_red text with a red background. Each state has a bordered background for the
        // selected position and a plain one otherwise, and any other isError value only gets the
        // number and font_color.
        if (item.isError == 0) {
            if (selectIndex == helper.layoutPosition) {
                helper.setBackgroundRes(
                    R.id.tv_content,
                    R.drawable.bg_gray_af_border_circle
                )
            } else {
                helper.setBackgroundRes(
                    R.id.tv_content,
                    R.drawable.bg_gray_ea_border_circle
                )
            }
        } else if (item.isError == 1) {
            helper.setTextColor(
                R.id.tv_content,
                ContextCompat.getColor(mContext, R.color.app_color)
            )
            if (selectIndex == helper.layoutPosition) {
                helper.setBackgroundRes(
                    R.id.tv_content,
                    R.drawable.bg_green_tra_border_circle
                )
            } else {
                helper.setBackgroundRes(
                    R.id.tv_content,
                    R.drawable.bg_green_tra_circle
                )
            }
        } else if (item.isError == 2) {
            helper.setTextColor(
                R.id.tv_content,
                ContextCompat.getColor(mContext, R.color.answer_red)
            )
            if (selectIndex == helper.layoutPosition) {
                helper.setBackgroundRes(
                    R.id.tv_content,
                    R.drawable.bg_red_tra_border_circle
                )
            } else {
                helper.setBackgroundRes(
                    R.id.tv_content,
                    R.drawable.bg_red_tra_circle
                )
            }
        }
    }

    fun setSelect(index: Int) {
        selectIndex = index
        // Rebinds every row rather than one, so both the previously selected bubble and the newly
        // selected one are redrawn.
        notifyDataSetChanged()
    }
}

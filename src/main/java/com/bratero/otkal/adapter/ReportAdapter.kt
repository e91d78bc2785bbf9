/*
 * Shows a fixed list of four report reasons as rows that can be toggled. Tapping a row flips that
 * entry's isSelect flag, and getSelect joins the selected positions into one string.
 */
package com.bratero.otkal.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.entity.ReportEntity

class ReportAdapter(context: Context, layoutResId: Int) :
    BaseQuickAdapter<ReportEntity, BaseViewHolder>(layoutResId) {

    /**
     * Built from string resources at construction and handed to the adapter in init. setSelect
     * changes these same entries in place.
     */
    var list = mutableListOf(
        ReportEntity(context.getString(R.string.wrong_question)),
        ReportEntity(context.getString(R.string.the_answer_is_incorrect)),
        ReportEntity(context.getString(R.string.the_picture_is_incorrect)),
        ReportEntity(context.getString(R.string.wrong_grammar))
    )

    init {
        setNewData(list)
    }

    override fun convert(helper: BaseViewHolder, item: ReportEntity) {
        helper.setText(R.id.tv_content, item.content)
            .setBackgroundRes(
                R.id.tv_order,
                if (item.isSelect) R.drawable.bg_main_circle else R.drawable.bg_gray_e3_circle
            )
    }

    fun setSelect(position: Int) {
        list[position].isSelect = !list[position].isSelect
        notifyItemChanged(position)
    }

    /**
     * Appends each selected index followed by a comma, then drops the last comma. With rows 0 and
     * 2 selected it returns "0,2"; with none selected it returns an empty string.
     */
    fun getSelect(): String {
        var result = ""
        data.indices.forEach {
            if (data[it].isSelect) {
                result += "$it,"
            }
        }
        if (result.isNotBlank()) result = result.substring(0, result.length - 1)
        return result
    }

}

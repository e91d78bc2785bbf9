/*
 * Draws one answer option per row for a quiz question and styles its index badge, text and result
 * icon. The styling depends on ConfigManager.questionBgStyle, on selectType and on each option's
 * isSelect and isCorrect flags. Callers change the selection through setSingleSelect,
 * setMultiSelect or submitMultiSelect, and each of these sets selectType and redraws every row.
 * isCorrect, getSelect and getSelectSize then read the same isSelect flags from mData. With
 * selectType 0 a row gets only the neutral styling, plus the review-mode marking when isTestModel
 * is false.
 */
package com.bratero.otkal.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.entity.AnswerEntity
import com.bratero.otkal.extension.setStyleFontColor
import com.bratero.otkal.extension.setStyleGreenColor

class AnswerAdapter(layoutResId: Int) : BaseQuickAdapter<AnswerEntity, BaseViewHolder>(layoutResId) {

    // 是否是考试模式
    var isTestModel = true

    // 1 已选择 - 展示答题结果
    // 2 选择中 - 高亮选中项
    var selectType = 0

    override fun convert(holder: BaseViewHolder, item: AnswerEntity) {
        // Rows are recycled, so each bind starts from a neutral state: the result icon is hidden
        // and the content background is cleared, which stops marks from a previously bound option
        // from carrying over.
        holder.setText(R.id.tv, item.content)
            .setText(R.id.tv_index, item.index)
            .setVisible(R.id.iv_index,false)
            .setGone(R.id.iv_speaking,false)
            .addOnClickListener(R.id.iv_speaking)
            .setBackgroundColor(R.id.ll_content,ContextCompat.getColor(mContext, R.color.transparent))


        holder.getView<TextView>(R.id.tv).setStyleFontColor()

        // 答案序号
        if (ConfigManager.getInstance().questionBgStyle == 2){
            // Sets the base badge style for each questionBgStyle (2, 1, or anything else). The
            // selectType and review-mode branches below may overwrite it.
            holder.setBackgroundRes(R.id.tv_index,R.drawable.bg_white_circle)
                .setTextColor(R.id.tv_index, ContextCompat.getColor(mContext, R.color.font_gray))
        }else if (ConfigManager.getInstance().questionBgStyle == 1){
            holder.setBackgroundRes(R.id.tv_index,R.drawable.bg_gray_7_circle)
                .setTextColor(R.id.tv_index, ContextCompat.getColor(mContext, R.color.night_bg))
        }else {
            holder.setBackgroundRes(R.id.tv_index,R.drawable.bg_gray_f5_circle)
                .setTextColor(R.id.tv_index, ContextCompat.getColor(mContext, R.color.font_color))
        }

        // Shows results. A selected option gets the icon and turns green or red. An unselected
        // correct option also turns green, which reveals the right answer. An unselected wrong
        // option keeps the base style.
        if (selectType == 1){
            // 已经展示
            if (item.isSelect){
                holder.setVisible(R.id.iv_index,true)
                if (item.isCorrect){
                    // 正确
                    setCorrectStatus(holder)
                }else{
                    // 错误
                    setErrorStatus(holder)
                }
            }else{
                if (item.isCorrect){
                    // 未选择正确
                    holder.setVisible(R.id.iv_index,true)
                     setCorrectStatus(holder)
                }
            }
        }else if (selectType == 2){
            // 选中状态
            if (ConfigManager.getInstance().questionBgStyle == 2){
                // Selecting in progress: only the badge and text colours change for selected
                // options, and correctness is not shown yet.
                holder.setBackgroundRes(R.id.tv_index,if (item.isSelect){R.drawable.bg_gray_a_circle}else R.drawable.bg_white_circle)
                    .setTextColor(R.id.tv_index,ContextCompat.getColor(mContext,if (item.isSelect){R.color.white}else R.color.font_gray))
                    .setTextColor(R.id.tv, ContextCompat.getColor(mContext,if (item.isSelect){R.color.black}else R.color.font_color))
            }else if (ConfigManager.getInstance().questionBgStyle == 1){
                holder.setBackgroundRes(R.id.tv_index,if (item.isSelect) R.drawable.bg_gray_f5_circle else R.drawable.bg_gray_7_circle)
                    .setTextColor(R.id.tv_index,ContextCompat.getColor(mContext,if (item.isSelect){R.color.font_color}else R.color.night_bg))
                    .setTextColor(R.id.tv, ContextCompat.getColor(mContext,if (item.isSelect){R.color.font_sub_gray}else R.color.night_font_color))
            }else {
                holder.setBackgroundRes(R.id.tv_index,if (item.isSelect){R.drawable.bg_gray_a_circle}else R.drawable.bg_gray_f5_circle)
                    .setTextColor(R.id.tv_index,ContextCompat.getColor(mContext,if (item.isSelect){R.color.white}else R.color.font_color))
                    .setTextColor(R.id.tv, ContextCompat.getColor(mContext,if (item.isSelect){R.color.black}else R.color.font_color))
            }
        }

        // 复习模式
        if (!isTestModel && item.isCorrect){
            // Review mode marks every correct option whatever selectType is. It runs after the
            // selectType branches, so its styling wins.
            holder.setVisible(R.id.iv_index,true)
                .setBackgroundColor(R.id.ll_content,ContextCompat.getColor(mContext, R.color.transparent))
            setCorrectStatus(holder)
        }

        holder.getView<TextView>(R.id.tv).apply {
            // Maps questionTextSize settings 0 to 100, in steps of 20, to sizes 19 down to 13 sp.
            // Any other value, for example 50, falls back to 16.
            setTextSize(when(ConfigManager.getInstance().questionTextSize){
                0 -> 19f
                20 -> 17f
                40 -> 16f
                60 -> 15f
                80 -> 14f
                100 -> 13f
                else -> 16f
            })

        }

    }

    /**
     * Error styling: red text, a red circle and the error icon, using the night_* resources when
     * questionBgStyle is 1. It is only reached for a selected wrong option while selectType is 1.
     */
    private fun setErrorStatus(holder: BaseViewHolder){
        if (ConfigManager.getInstance().questionBgStyle == 1){
            holder.setTextColor(R.id.tv, ContextCompat.getColor(mContext,R.color.night_red))
                .setBackgroundRes(R.id.iv_index,R.drawable.bg_night_red_circle)
                .setImageResource(R.id.iv_index,R.mipmap.ic_error_night)
        }else{
            holder.setTextColor(R.id.tv, ContextCompat.getColor(mContext,R.color.answer_red))
                .setBackgroundRes(R.id.iv_index,R.drawable.bg_red_circle)
                .setImageResource(R.id.iv_index,R.mipmap.ic_error)
        }
    }

    /**
     * Correct styling: green text via setStyleGreenColor, a green or main circle and the correct
     * icon, using the night_* resources when questionBgStyle is 1.
     */
    private fun setCorrectStatus(holder: BaseViewHolder){
        if (ConfigManager.getInstance().questionBgStyle == 1){
            holder.getView<TextView>(R.id.tv).setStyleGreenColor()
            holder.setBackgroundRes(R.id.iv_index,R.drawable.bg_night_green_circle)
                .setImageResource(R.id.iv_index,R.mipmap.ic_correct_night)
        }else{
            holder.getView<TextView>(R.id.tv).setStyleGreenColor()
            holder.setBackgroundRes(R.id.iv_index,R.drawable.bg_main_circle)
                .setImageResource(R.id.iv_index,R.mipmap.ic_correct)
        }
    }

    /**
     * 初始化数据 类型 单选/判断
     */
    fun setSingleSelect(selectType:Int,index:Int){
        // Single-choice selection: only the option at index stays selected and all the others are
        // cleared. An index outside the list, such as -1, clears every option.
        this.selectType = selectType
        for (i in 0 until mData.size) {
            mData[i].apply {
                isSelect = i == index
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 切换多选项的选中状态
     */
    fun setMultiSelect(selectType:Int,index:Int){
        this.selectType = selectType
        // Multiple-choice toggle: only the option at index flips, and every other option keeps its
        // state.
        for (i in 0 until mData.size) {
            if (i == index){
                mData[i].isSelect =!mData[i].isSelect
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Changes only the display mode, for example to 1 to reveal results. The selections themselves
     * are left as they are.
     */
    fun submitMultiSelect(selectType:Int){
        this.selectType = selectType
        notifyDataSetChanged()
    }


    /**
     * Single choice is right when any selected option is correct. Multiple choice is right only
     * when the selected set exactly equals the correct set, so an empty list gives false for
     * single and true for multiple.
     */
    fun isCorrect(isSingleSelect:Boolean):Boolean{
        if (isSingleSelect){
            // 单选
            mData.forEach {
                if (it.isSelect && it.isCorrect)return true
            }
            return false
        }else{
            // 多选
            mData.forEach {
                if ((!it.isSelect && it.isCorrect) || (it.isSelect && !it.isCorrect))return false
            }
            return true
        }
    }

    // 获取选择索引
    fun getSelect():String{
        // Builds the selected positions as a comma list, for example options 0 and 2 selected
        // gives "0,2,", and the last comma is then trimmed to "0,2". When nothing is selected the
        // result is an empty string.
        var result = ""
        for (i in 0 until mData.size) {
            mData[i].apply {
                if (isSelect){
                    result += "$i,"
                }
            }
        }

        if (result.isNotBlank()){
            result = result.substring(0,result.length -1)
        }

        return result
    }

    /**
     * Counts the options whose isSelect flag is set.
     */
    fun getSelectSize():Int{
        var result = 0
        for (i in 0 until mData.size) {
            mData[i].apply {
                if (isSelect){
                    result += 1
                }
            }
        }
        return result
    }

}

/*
 * Lists course options taken from ConfigManager.SELECT_CONFIG_COURSE_1 or SELECT_CONFIG_COURSE_2,
 * depending on carType. It highlights the row whose position equals selectIndex, which starts from
 * ConfigManager.courseType.
 */
package com.bratero.otkal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager

class CourseAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {

    var selectIndex = 0

    init {
        selectIndex = ConfigManager.getInstance().courseType
        setType()
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items are stored as Any and cast to Number, so a non-numeric item throws a
        // ClassCastException.
        convert(holder, (item as Number).toInt())
    }

    /**
     * Reloads the list from carType: 0 picks SELECT_CONFIG_COURSE_1 and any other value picks
     * SELECT_CONFIG_COURSE_2.
     */
    fun setType(){
        if (ConfigManager.getInstance().carType == 0){
            setNewData(ConfigManager.SELECT_CONFIG_COURSE_1.asList())
        }else {
            setNewData(ConfigManager.SELECT_CONFIG_COURSE_2.asList())
        }
        notifyDataSetChanged()
        }

    protected fun convert(helper: BaseViewHolder, item: Int) {
        // The Int overload of setText treats the item as a string resource ID. The highlight
        // compares layoutPosition with selectIndex.
        helper.setText(R.id.tv,item)
                .setBackgroundRes(R.id.layout, if (helper.layoutPosition == selectIndex)R.drawable.bg_blue_tra_gray_border_5 else R.drawable.bg_gray_9_border_5)
    }




}

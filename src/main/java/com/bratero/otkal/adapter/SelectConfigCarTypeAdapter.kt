/*
 * Lists car types read from ConfigManager's parallel arrays and highlights the row matching the
 * stored car type. type decides what the list holds: 0 walks the arrays from the start and ends
 * with a certification entry at the first zero image, while any other value shows only entries
 * from index 9 on. The data is built once in init, so type must be passed to the constructor
 * rather than changed later.
 */
package com.bratero.otkal.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.entity.SelectConfigCarTypeEntity

class SelectConfigCarTypeAdapter(layoutResId: Int,var type: Int = 0) :
    BaseQuickAdapter<SelectConfigCarTypeEntity, BaseViewHolder>(layoutResId) {

    var selectIndex = ConfigManager.getInstance().getCarType()

    init {
        setNewData(convertData())
        // Runs after the field initializer above. A stored car type of 9 or more maps to the last
        // row, so car type 12 with five rows gives selectIndex 4.
        selectIndex = if (ConfigManager.getInstance().getCarType()>=9) data.size-1 else ConfigManager.getInstance().getCarType()
        notifyDataSetChanged()
    }
    fun convertData():List<SelectConfigCarTypeEntity> {
        val mutableList = mutableListOf<SelectConfigCarTypeEntity>()
        for (index in ConfigManager.SELECT_CONFIG_CAR_IMAGE.indices) {
            // For type 0, a zero image marks where the list ends. The certification entry is added
            // in its place and the loop stops.
            if (type == 0 && ConfigManager.SELECT_CONFIG_CAR_IMAGE[index] == 0){
                mutableList.add(
                    SelectConfigCarTypeEntity().apply {
                        this.info = 0
                        this.title = R.string.certification
                        this.image = R.mipmap.ic_certification
                    }
                )
                break
            }
            // Other types only list the entries from index 9 on
            if (type != 0 && index < 9) continue
            mutableList.add(
                SelectConfigCarTypeEntity().apply {
                    this.info = ConfigManager.SELECT_CONFIG_CAR_INFO[index]
                    this.title = ConfigManager.SELECT_CONFIG_CAR_TITLE[index]
                    this.image = ConfigManager.SELECT_CONFIG_CAR_IMAGE[index]
                }
            )
        }
        return mutableList
    }
    override fun convert(helper: BaseViewHolder, item: SelectConfigCarTypeEntity) {
        helper.setText(R.id.tv_title, item.title)
            .setText(
                R.id.tv_info,
                if (item.info == 0) "" else mContext.getString(item.info)
            )
            .setVisible(R.id.tv_info, item.info != 0)
            .setGone(R.id.tv_info, type == 0)
            .setImageResource(R.id.iv_img, item.image)

        // When type is not 0, row p shows array index p + 9, so car type 11 highlights row 2.
        // Every other row is set transparent so a recycled view does not keep the blue background.
        if ((type == 0 && selectIndex == helper.layoutPosition) ||
            (type != 0 && ConfigManager.getInstance().getCarType() == (helper.layoutPosition+9) )
        ) {
            helper.setBackgroundRes(R.id.ll_car, R.drawable.bg_blue_tra_5)
        }else{
            if (type == 0){
                helper.setBackgroundColor(R.id.ll_car, Color.TRANSPARENT)
            }else {
                if (ConfigManager.getInstance().getCarType() != (helper.layoutPosition+9)){
                    helper.setBackgroundColor(R.id.ll_car, Color.TRANSPARENT)
                }
            }
        }
    }
}

/*
 * Lists past exam results: each row shows the score with the minute suffix, the time spent, and
 * the exam date reformatted to yyyy-MM-dd.
 */
package com.bratero.otkal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.entity.ScoreLogEntity
import com.bratero.otkal.utils.TimeUtils

class ScoreLogAdapter(layoutResId: Int) :
    BaseQuickAdapter<ScoreLogEntity.Result, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ScoreLogEntity.Result) {
        // The dot uses bg_main_circle when the score reaches the configured pass score, equality
        // included, and bg_red_circle otherwise. For example, with a pass score of 90, a score of
        // 90 shows the main dot and 89 shows the red one.
        helper.setText(R.id.tv_score, item.score.toString() + mContext.getString(R.string.minute))
            .setText(R.id.tv_time, item.spanTime)
            .setText(R.id.tv_date, TimeUtils.milliseconds2String(TimeUtils.string2Milliseconds(item.examTime), "yyyy-MM-dd"))
            .setBackgroundRes(
                R.id.view,
                if (item.score >= ConfigManager.getInstance().getPassScore()) R.drawable.bg_main_circle else R.drawable.bg_red_circle
            )
    }
}

/*
 * Bottom-anchored settings popup that loads the saved auto-skip flag and question text size from
 * ConfigManager and picks one of three layouts by the saved background style. Taps on the switch
 * and the three style rows go to OnSettingListener, and the switch also saves autoSkip. Text-size
 * changes reach the listener only when the seek bar reports its final progress.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.zhouyou.view.seekbar.SignSeekBar
import razerdp.basepopup.BasePopupWindow

class SettingPopup(context: Context) : BasePopupWindow(context), View.OnClickListener, SignSeekBar.OnProgressChangedListener {

    init {
        setPopupGravity(Gravity.TOP)
        setAlignBackgroundGravity(Gravity.BOTTOM)
        setAlignBackground(true)
        // Runs during construction, so the lateinit views are assigned here; each id it looks up
        // must exist in all three layouts onCreateContentView can return.
        initEvent()
    }

    private lateinit var mLlRoot: LinearLayout
    private lateinit var mLlEye: LinearLayout
    private lateinit var mLlNight: LinearLayout
    private lateinit var mLlDay: LinearLayout
    private lateinit var mTvEye: TextView
    private lateinit var mTvNight: TextView
    private lateinit var mTvDay: TextView
    private lateinit var mIvEye: ImageView
    private lateinit var mIvNight: ImageView
    private lateinit var mIvDay: ImageView
    private lateinit var mSwitch: Switch
    private lateinit var mSeekBar: SignSeekBar
    var mOnSettingListener: OnSettingListener? = null

    private fun initEvent() {
        mLlRoot = findViewById(R.id.ll_root)
        mLlEye = findViewById(R.id.ll_eye)
        mLlNight = findViewById(R.id.ll_night)
        mLlDay = findViewById(R.id.ll_day)
        mTvEye = findViewById(R.id.tv_eye)
        mTvNight = findViewById(R.id.tv_night)
        mTvDay = findViewById(R.id.tv_day)
        mIvEye = findViewById(R.id.iv_eye)
        mIvNight = findViewById(R.id.iv_night)
        mIvDay = findViewById(R.id.iv_day)
        mSwitch = findViewById(R.id.sw)
        mSeekBar = findViewById(R.id.seekBar)


        mSwitch.setOnClickListener(this)
        mLlEye.setOnClickListener(this)
        mLlNight.setOnClickListener(this)
        mLlDay.setOnClickListener(this)

        mSwitch.isChecked = ConfigManager.getInstance().autoSkip
        // The listener is registered before the saved size is applied; any callback setProgress
        // triggers here finds mOnSettingListener still null, so nothing is forwarded.
        mSeekBar.setOnProgressChangedListener(this)
        mSeekBar.setProgress(ConfigManager.getInstance().questionTextSize.toFloat())
    }


    override fun onCreateContentView(): View {
        // Style 2 selects the eye layout and 1 the night layout; any other value, for example 0,
        // falls through to the default popup_setting.
        if (ConfigManager.getInstance().questionBgStyle == 2) {
            return createPopupById(R.layout.popup_setting_eye)
        } else if (ConfigManager.getInstance().questionBgStyle == 1) {
            return createPopupById(R.layout.popup_setting_night)
        }

        return createPopupById(R.layout.popup_setting)
    }

    override fun onClick(v: View) {
        // Every click is forwarded first; a Switch has already toggled when its click listener
        // runs, so the isChecked read below is the new state saved to autoSkip.
        mOnSettingListener?.onSettingClick(v)

        when (v.id) {
            R.id.sw -> ConfigManager.getInstance().autoSkip = mSwitch.isChecked
        }
    }

    override fun onProgressChanged(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {

    }

    override fun getProgressOnActionUp(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float) {

    }

    override fun getProgressOnFinally(signSeekBar: SignSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
        // Only the settled value is forwarded, so the listener gets one text-size update per
        // adjustment rather than every intermediate value sent to onProgressChanged.
        mOnSettingListener?.onSettingTextSize(progress)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 260)
    }


    interface OnSettingListener {
        fun onSettingClick(v: View)

        fun onSettingTextSize(num: Int)
    }

}

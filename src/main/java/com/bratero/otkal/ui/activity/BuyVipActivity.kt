/*
 * Shows the VIP purchase screen by adding a VipFragment, with its back option turned on, into the
 * layout's frame and tinting the status bar.
 */
package com.bratero.otkal.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.ui.fragment.VipFragment

class BuyVipActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_buy_vip

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.vip_black))
    }

    override fun configData() {
        val fragment = VipFragment()
        fragment.setShowBack()
        supportFragmentManager.beginTransaction().add(R.id.frame_layout, fragment).commit()
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only rl_back is handled, and any other id is ignored.
            R.id.rl_back -> finish()
        }
    }
}

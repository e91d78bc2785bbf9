/*
 * Offers the sign-in choices (back, account login, WeChat login and quick login), and one click
 * dispatcher opens the matching activity for each.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.view.View

import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.utils.ActivityManager
import kotlinx.android.synthetic.main.activity_login_select.*

class LoginSelectActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_login_select

    override fun initData() {}

    override fun configView() {
        iv_back.setOnClickListener(this)
        tv_account_login.setOnClickListener(this)
        tv_wechat_login.setOnClickListener(this)
        tv_quick_login.setOnClickListener(this)
    }

    override fun configData() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_account_login -> {
                // Uses a plain startActivity, so this screen stays on the stack beneath the
                // account login.
                startActivity(Intent(this@LoginSelectActivity, LoginActivity::class.java))
            }
            R.id.tv_wechat_login -> {
                startActivity(Intent(this@LoginSelectActivity, WeChatLoginActivity::class.java))
            }
            R.id.tv_quick_login -> {
                // Mirrors LoginActivity: if ActivityManager already records a QuickLoginActivity,
                // this screen finishes rather than opening another copy.
                if (ActivityManager.get().isExistActivity(QuickLoginActivity::class.java)) {
                    finish()
                } else {
                    startActivity(Intent(this@LoginSelectActivity, QuickLoginActivity::class.java))
                }
            }
        }
    }
}

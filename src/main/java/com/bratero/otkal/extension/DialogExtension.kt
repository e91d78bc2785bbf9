/*
 * Shows and hides a shared loading dialog, and shows a popup that asks the user to buy VIP.
 * loading creates the dialog on an activity and hideLoading closes it through the same
 * LoadingDialog.get() instance, so the two calls are meant to be paired. showBuyVipPopup opens
 * BuyVipActivity on confirm and runs the caller's callback whenever the popup is dismissed.
 */
package com.bratero.otkal.extension

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bratero.otkal.R
import com.bratero.otkal.ui.activity.BuyVipActivity
import com.bratero.otkal.ui.popup.HintAlertPopup
import com.bratero.otkal.ui.popup.LoadingDialog
import com.bratero.otkal.utils.ActivityManager
import razerdp.basepopup.BasePopupWindow


/****************************************************************   加载框  ******************************************************************/
fun loading(activity: Activity = ActivityManager.get().currentActivity()!!) {
    // With no argument, ActivityManager must be tracking a current activity, because the default
    // is unwrapped with !!.
    LoadingDialog.get().create(activity).show()
}

fun hideLoading() {
    LoadingDialog.get().close()
}


/****************************************************************   请升级为VIP会员  ******************************************************************/
fun Activity.showBuyVipPopup(dismiss: () -> Unit = {}) {
    HintAlertPopup(this).setShowCancel(true)
            .setClickListener(object : HintAlertPopup.HintClickListener {
                override fun onHintClick(v: View) {
                    // Only the confirm button opens BuyVipActivity, and other clicks do nothing
                    // here.
                    if (R.id.tv_done == v.id) {
                        startActivity(Intent(this@showBuyVipPopup, BuyVipActivity::class.java))
                    }
                }
            })
            .setContent(getString(R.string.need_buy_vip))
            .setBtnText(getString(R.string.buy_vip), getString(R.string.cancel))
            .setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    // Runs on every dismissal, whether the user confirmed or cancelled.
                    dismiss.invoke()
                }
            }).showPopupWindow()
}

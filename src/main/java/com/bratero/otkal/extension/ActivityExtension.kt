/*
 * Extension helpers that open other screens from an Activity, Fragment or Context, and that gate
 * actions on the saved login token and VIP flag. Each navigation helper wraps a class or Intent
 * and passes it to startActivity or startActivityForResult. The login helpers open
 * LoginSelectActivity, using request code 999 where a result is expected. isLogin reads the token
 * from the user store and opens the login screen as a side effect when it is blank. isVip builds
 * on isLogin: for a logged-in user without the VIP flag it posts an EventBus event rather than
 * navigating itself.
 */
package com.bratero.otkal.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bratero.otkal.ui.activity.LoginSelectActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.KeyboardUtils
import org.greenrobot.eventbus.EventBus


/****************************************************************   隐藏软键盘  ******************************************************************/
fun Activity.hideSoftKeyboard() {
    KeyboardUtils.hideSoftInput(this)
}

/****************************************************************   push 界面跳转  ******************************************************************/
fun Activity.push(clazz: Class<*>) {
    startActivity(Intent(this, clazz))
}

@JvmName("pushOf") fun push(activity: Activity, clazz: Class<*>) = activity.push(clazz)

fun Fragment.push(clazz: Class<*>) {
    startActivity(Intent(activity, clazz))
}

/**
 * A one-argument call goes to the plain push above, because Kotlin prefers the overload that needs
 * no default value, so pass requestCode explicitly to get a result callback.
 */
fun Activity.push(clazz: Class<*>, requestCode: Int = 0) {
    startActivityForResult(Intent(this, clazz), requestCode)
}

fun Fragment.push(clazz: Class<*>, requestCode: Int = 0) {
    startActivityForResult(Intent(activity, clazz), requestCode)
}

fun Activity.push(intent: Intent) {
    startActivity(intent)
}

fun Fragment.push(intent: Intent) {
    startActivity(intent)
}

fun Activity.push(intent: Intent, requestCode: Int = 0) {
    startActivityForResult(intent, requestCode)
}

fun Fragment.push(intent: Intent, requestCode: Int = 0) {
    startActivityForResult(intent, requestCode)
}


/****************************************************************   登录  ******************************************************************/
fun Activity.pushLogin() {
    startActivityForResult(Intent(this, LoginSelectActivity::class.java), 999)
}

fun Fragment.pushLogin() {
    startActivityForResult(Intent(activity, LoginSelectActivity::class.java), 999)
}

fun Context.pushLogin() {
    startActivity(Intent(this, LoginSelectActivity::class.java))
}

fun Activity.isLogin(): Boolean {
    // Both an empty and a whitespace-only token count as logged out, and either one opens the
    // login screen.
    return if (Constant.TOKEN.spGetUserStr().isBlank()) {
        pushLogin()
        false
    } else {
        true
    }
}

fun Fragment.isLogin(): Boolean {
    return if (Constant.TOKEN.spGetUserStr().isBlank()) {
        pushLogin()
        false
    } else {
        true
    }
}

fun Activity.pushUserCenter(id: Int) {
    isLogin()
}

fun Fragment.isVip(): Boolean {
    if (isLogin()) {
        if (!Constant.IS_VIP.spGetUserBoolean()) {
            // The VIP prompt is left to whatever subscriber handles EVENT_BUS_PUSH_VIP, and this
            // returns false at once.
            EventBus.getDefault().post(Constant.EVENT_BUS_PUSH_VIP)
            return false
        }
        return true
    }
    return false
}

@JvmName("isVipOf") fun isVip(fragment: Fragment) = fragment.isVip()

// JVerifyUIConfigUtils: the one-click login page setup.
package com.bratero.otkal.utils

import android.app.Activity
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import com.bratero.otkal.R

object JVerifyUIConfigUtils {

    /**
     * Sets the one-click login page's title and button text in the app's language.
     */
    fun setUIConfig(activity: Activity) {
        val config = JVerifyUIConfig.Builder()
            .setNavText(activity.getString(R.string.quick_login))
            .setLogBtnText(activity.getString(R.string.login))
            .build()
        JVerificationInterface.setCustomUIWithConfig(config)
    }
}

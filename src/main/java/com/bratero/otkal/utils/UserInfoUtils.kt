// UserInfoUtils: the stored-user helper.
package com.bratero.otkal.utils

import com.bratero.otkal.app.App
import com.bratero.otkal.entity.UserInfoBean
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPutUser

/**
 * The logged-in user in the Constant.USER file. App.app's token and login flag follow the stored
 * token, so a login or logout is seen without a restart.
 */
object UserInfoUtils {

    /**
     * Stores the user's fields; the token, stored by the login call before this, is kept.
     */
    fun saveUserInfo(bean: UserInfoBean) {
        spPutUser(Constant.USER_ID, bean.userid)
        spPutUser(Constant.IS_VIP, bean.isIsvip)
        spPutUser(Constant.INDATE, bean.indate)
        // The expiry date is the value the VIP hint is shown once for.
        spPutUser(Constant.VIP_DATE, bean.indate)
        val token = Constant.TOKEN.spGetUserStr()
        App.app.token = token
        App.app.isLogin = token.isNotBlank()
    }

    /**
     * Clears the whole user file, token included.
     */
    fun clearUserInfo() {
        SPUtils.getInstance(Constant.USER).clear()
        App.app.token = ""
        App.app.isLogin = false
    }
}

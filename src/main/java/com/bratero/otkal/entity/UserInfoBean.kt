package com.bratero.otkal.entity

import com.google.gson.annotations.SerializedName

/**
 * Result of the user-info and logout requests. userid feeds the USER_ID value
 * UserInfoUtils stores.
 */
data class UserInfoBean(
    var username: String? = null,
    @SerializedName("isvip")
    var isIsvip: Boolean = false,
    var indate: String? = null,
    var avatar: String? = null,
    var userid: String? = null
)

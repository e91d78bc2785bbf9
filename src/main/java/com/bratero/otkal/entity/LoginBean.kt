package com.bratero.otkal.entity

/**
 * Recreated result of the login, WeChat login, one-click login and register requests.
 */
data class LoginBean(
    var access_token: String? = null
)

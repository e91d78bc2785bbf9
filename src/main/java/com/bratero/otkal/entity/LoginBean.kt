package com.bratero.otkal.entity

/**
 * Result of the login, WeChat login, one-click login and register requests.
 */
data class LoginBean(
    var access_token: String? = null
)

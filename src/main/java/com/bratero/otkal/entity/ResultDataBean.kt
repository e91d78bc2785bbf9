package com.bratero.otkal.entity

import java.io.Serializable

/**
 * Envelope of every server answer: status "success" or not, info text, the typed result
 * and the few endpoint-specific extras (data for the voice path, version for the DB update,
 * moreurl for the driving tips). Serializable because OkGo caches it.
 */
open class ResultDataBean<T> : Serializable {
    var status: String? = null
    var info: String? = null
    @Suppress("UNCHECKED_CAST")
    var result: T = null as T
    var data: Any? = null
    var version: String = ""
    var moreurl: String = ""
}

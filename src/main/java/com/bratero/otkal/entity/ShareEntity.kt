package com.bratero.otkal.entity

/**
 * Share request a web page hands over: picture, title, address and description.
 */
data class ShareEntity(
    var titlepic: String? = null,
    var title: String? = null,
    var url: String? = null,
    var description: String? = null
)

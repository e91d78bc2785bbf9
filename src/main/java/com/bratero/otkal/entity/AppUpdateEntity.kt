package com.bratero.otkal.entity

/**
 * App update answer: the newest version name, the notes and the download address.
 */
data class AppUpdateEntity(
    var version: String = "",
    var content: String? = null,
    var url: String? = null
)

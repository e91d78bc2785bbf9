package com.bratero.otkal.entity

/**
 * Report reason and whether it is chosen.
 */
data class ReportEntity(
    var content: String,
    var isSelect: Boolean = false
)

package com.bratero.otkal.entity

/**
 * Launch ad: background colour, picture, seconds shown, tap target and its title.
 */
data class AdvDataEntity(
    var bgcolor: String = "#FFFFFF",
    var picurl: String? = null,
    var advtime: Int = 0,
    var url: String = "",
    var title: String = ""
)

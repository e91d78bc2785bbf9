package com.bratero.otkal.entity

/**
 * Car type row: string ids of its info (0 for none) and title, and its drawable id.
 */
data class SelectConfigCarTypeEntity(
    var info: Int = 0,
    var title: Int = 0,
    var image: Int = 0
)

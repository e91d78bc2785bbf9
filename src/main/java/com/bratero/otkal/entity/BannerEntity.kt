package com.bratero.otkal.entity

import java.io.Serializable

/**
 * Course banner: picture, page address and title. Serializable because OkGo caches it.
 */
data class BannerEntity(
    var titlepic: String? = null,
    var url: String? = null,
    var title: String? = null
) : Serializable

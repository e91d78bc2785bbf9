package com.bratero.otkal.entity

import java.io.Serializable

/**
 * City list: groups of cities under a header name, and the hot cities. Serializable
 * because OkGo caches it.
 */
data class CityEntity(
    var all: List<AllBean>? = null,
    var hot: List<String>? = null
) : Serializable {

    data class AllBean(
        var name: String = "",
        var area: List<String> = ArrayList()
    ) : Serializable
}

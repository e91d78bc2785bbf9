package com.bratero.otkal.entity

/**
 * Chapter list of one car type (course 1 and course 4), read from the chapter JSON asset.
 * countNum and num are counted from the question DB.
 */
data class SpecialChapterEntity(
    var kemuyi: MutableList<KemuBean> = ArrayList(),
    var kemusi: MutableList<KemuBean> = ArrayList(),
    var countNum: Int = 0
) {

    data class KemuBean(
        var index: Int = 0,
        var name: String = "",
        var category: String = "",
        var num: Int = 0
    )
}

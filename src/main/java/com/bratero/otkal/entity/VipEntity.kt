/*
 * Wraps three lists of nested beans under one Serializable root. Java serialization needs every
 * object in that graph to be Serializable, so each nested class implements it too. packageX
 * carries the JSON key package, which is a Kotlin keyword.
 */
package com.bratero.otkal.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * VIP page content: packages, questions and answers, and privileges. Serializable
 * because OkGo caches it.
 */
data class VipEntity(
    @SerializedName("package")
    var packageX: List<PackageBean> = ArrayList(),
    var questions: List<QuestionsBean>? = null,
    var privilege: List<PrivilegeBean>? = null
) : Serializable {

    /**
     * price and mprice are held as text, not numbers.
     */
    data class PackageBean(
        var name: String? = null,
        var intro: String? = null,
        var price: String? = null,
        var mprice: String? = null
    ) : Serializable

    /**
     * icon is kept as a string value.
     */
    data class PrivilegeBean(
        var title: String? = null,
        var intro: String? = null,
        var icon: String? = null
    ) : Serializable

    /**
     * One question and its answer, both optional.
     */
    data class QuestionsBean(
        var ask: String? = null,
        var answer: String? = null
    ) : Serializable
}

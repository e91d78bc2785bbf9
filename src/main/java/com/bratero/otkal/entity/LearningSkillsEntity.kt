package com.bratero.otkal.entity

import java.io.Serializable

/**
 * Driving-tips article. diggnum and onclick are text, as setText shows them.
 * Serializable because OkGo caches it.
 */
data class LearningSkillsEntity(
    var title: String? = null,
    var diggnum: String? = null,
    var onclick: String? = null,
    var titlepic: String = "",
    var url: String? = null
) : Serializable

package com.bratero.otkal.entity

/**
 * Course summary counted from the question DB and the exam records.
 */
data class CourseNumEntity(
    var questionNum: Int = 0,
    var practiseNum: Int = 0,
    var errorNum: Int = 0,
    var collectNum: Int = 0,
    var maxScore: Int = 0
)

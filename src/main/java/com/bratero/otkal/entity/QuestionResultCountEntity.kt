package com.bratero.otkal.entity

/**
 * Count of right and wrong answers of the questions practised.
 */
data class QuestionResultCountEntity(
    var correctCount: Int = 0,
    var errorCount: Int = 0
)

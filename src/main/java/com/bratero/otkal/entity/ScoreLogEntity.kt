/*
 * Holds one course's exam history as a summary Data plus a list of Result rows. Both start out
 * non-null, so a new instance has empty values to read.
 */
package com.bratero.otkal.entity

/**
 * Exam history of one course: the summary and one Result per ExamRecord row.
 */
data class ScoreLogEntity(
    var data: Data = Data(),
    var result: List<Result> = ArrayList()
) {

    /**
     * average is a Double, the only fractional figure in the summary.
     */
    data class Data(
        var maxScore: Int = 0,
        var countNum: Int = 0,
        var average: Double = 0.0,
        var passCount: Int = 0
    )

    /**
     * Only the text fields marked nullable may be null. The rest default to 0 or an empty string.
     */
    data class Result(
        var id: Int = 0,
        var spanTime: String? = null,
        var examTime: String = "",
        var kemuHao: Int = 0,
        var allAnswerCount: Int = 0,
        var correctAnswerCount: Int = 0,
        var wrongAnswerCount: Int = 0,
        var score: Int = 0,
        var questionCategorys: String? = null,
        var userAnswers: String? = null,
        var remark: String? = null
    )
}

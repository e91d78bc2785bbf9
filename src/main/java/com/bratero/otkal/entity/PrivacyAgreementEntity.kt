package com.bratero.otkal.entity

/**
 * Recreated privacy agreement: a title and its HTML content.
 */
data class PrivacyAgreementEntity(
    var title: String? = null,
    var content: String? = null
)

package com.bratero.otkal.entity

/**
 * Privacy agreement: a title and its HTML content.
 */
data class PrivacyAgreementEntity(
    var title: String? = null,
    var content: String? = null
)

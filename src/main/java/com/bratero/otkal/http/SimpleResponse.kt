package com.bratero.otkal.http

import com.bratero.otkal.entity.ResultDataBean
import java.io.Serializable

/**
 * Plain envelope for requests typed ResultDataBean<Void>: only status and info are kept.
 */
data class SimpleResponse(
    var status: String? = null,
    var info: String? = null
) : Serializable {

    fun toResultData(): ResultDataBean<Void> {
        val bean = ResultDataBean<Void>()
        bean.status = status
        bean.info = info
        return bean
    }
}

package com.bratero.otkal.http

/**
 * Request/database error: an Int code (10003 is the parse error JsonCallback drops) and
 * the message the views show.
 */
class ApiException(val code: Int, val msg: String) : RuntimeException(msg) {

    constructor(code: String, msg: String) : this(code.toIntOrNull() ?: -1, msg)
}

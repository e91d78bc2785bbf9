/*
 * Thin wrappers over SPUtils that write and read values by key in two stores, the default instance
 * and the one named by Constant.USER. Put functions take the key as an argument, while getters are
 * String extensions called on the key itself. The trailing @JvmName wrappers expose three of the
 * getters to Java under their own names. Values written with spPutUser must be read back with a
 * spGetUser getter, because the two stores are separate.
 */
package com.bratero.otkal.extension

import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.SPUtils

/****************************************************************   SP操作  ******************************************************************/
fun spPut(key: String, value: String?) {
    // A null is saved as an empty string, so a later isBlank check, such as the login test, treats
    // it as absent.
    SPUtils.getInstance().put(key, value ?: "")
}

fun spPut(key: String, value: Int) {
    SPUtils.getInstance().put(key, value)
}

fun spPut(key: String, value: Float) {
    SPUtils.getInstance().put(key, value)
}

fun spPut(key: String, value: Long) {
    SPUtils.getInstance().put(key, value)
}

fun spPut(key: String, value: Boolean) {
    SPUtils.getInstance().put(key, value)
}

fun spPutUser(key: String, value: String?) {
    // Same null-to-empty rule, applied to the user store.
    SPUtils.getInstance(Constant.USER).put(key, value ?: "")
}

fun spPutUser(key: String, value: Int) {
    SPUtils.getInstance(Constant.USER).put(key, value)
}

fun spPutUser(key: String, value: Float) {
    SPUtils.getInstance(Constant.USER).put(key, value)
}

fun spPutUser(key: String, value: Boolean) {
    SPUtils.getInstance(Constant.USER).put(key, value)
}

fun String.spGetStr(): String {
    return SPUtils.getInstance().getString(this)
}

fun String.spGetInt(): Int {
    return SPUtils.getInstance().getInt(this)
}

fun String.spGetFloat(): Float {
    return SPUtils.getInstance().getFloat(this)
}

fun String.spGetLong(): Long {
    return SPUtils.getInstance().getLong(this)
}

fun String.spGetBoolean(): Boolean {
    return SPUtils.getInstance().getBoolean(this)
}

fun String.spGetUserStr(): String {
    return SPUtils.getInstance(Constant.USER).getString(this)
}

fun String.spGetUserInt(): Int {
    return SPUtils.getInstance(Constant.USER).getInt(this)
}

fun String.spGetUserFloat(): Float {
    return SPUtils.getInstance(Constant.USER).getFloat(this)
}

fun String.spGetUserBoolean(): Boolean {
    return SPUtils.getInstance(Constant.USER).getBoolean(this)
}

@JvmName("spGetBooleanOf") fun spGetBoolean(key: String) = key.spGetBoolean()
@JvmName("spGetUserStrOf") fun spGetUserStr(key: String) = key.spGetUserStr()
@JvmName("spGetUserBooleanOf") fun spGetUserBoolean(key: String) = key.spGetUserBoolean()

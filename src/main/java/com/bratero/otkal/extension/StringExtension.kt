/*
 * Shows a toast or writes a debug or error log for a string, with top-level wrappers for Java
 * callers.
 */
package com.bratero.otkal.extension

import android.util.Log
import android.widget.Toast
import com.bratero.otkal.app.App

fun String.toast(length: Int = Toast.LENGTH_SHORT) {
    // Uses the application context, so no Activity is needed.
    Toast.makeText(App.app, "", length).let {
        it.setText(this)
        it.show()
    }
}

fun String.logD(tag: String = "FFF") {
    Log.d(tag, this)
}

fun String.logE(tag: String = "EEE") {
    Log.e(tag, this)
}

fun toast(text: String) = text.toast()
@JvmName("logDOf") fun logD(msg: String, tag: String) = msg.logD(tag)
@JvmName("logEOf") fun logE(msg: String, tag: String) = msg.logE(tag)

// X5WebView: the app web view.
package com.bratero.otkal.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.bratero.otkal.common.JsInterfaces
import com.tencent.smtt.sdk.WebView

/**
 * The app's web view: JavaScript and DOM storage on, pages scaled to the screen, and the
 * JsInterfaces bridge exposed to pages as window.android.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class X5WebView(context: Context) : WebView(context) {

    companion object {
        /** Name of the bridge object in the page's window. */
        const val JS_INTERFACE_NAME = "android"
    }

    init {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        addJavascriptInterface(JsInterfaces(context as Activity, this), JS_INTERFACE_NAME)
    }
}

// MyWebChromeClient: the web page chrome client.
package com.bratero.otkal.common

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.bratero.otkal.ui.view.X5WebView
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * Drives the page-loading bar, when there is one, and hides it once the page has loaded.
 */
class MyWebChromeClient @JvmOverloads constructor(
    private val activity: Activity?,
    private val progress: ProgressBar? = null,
    private val webView: X5WebView? = null
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progress?.let {
            it.progress = newProgress
            it.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
        }
    }
}

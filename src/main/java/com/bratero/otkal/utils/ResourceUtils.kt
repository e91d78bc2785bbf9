// ResourceUtils: the assets reader.
package com.bratero.otkal.utils

import com.bratero.otkal.app.App

object ResourceUtils {

    /**
     * The whole assets file as UTF-8 text.
     */
    fun readAssets2String(assetName: String): String {
        return App.app.assets.open(assetName).use { it.readBytes().toString(Charsets.UTF_8) }
    }
}

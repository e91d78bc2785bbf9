// LanguageManager: the language switcher.
package com.bratero.otkal.common

import android.content.Context
import android.content.res.Configuration
import com.bratero.otkal.app.App
import java.util.Locale

object LanguageManager {

    /**
     * Applies the configured language (0 simplified Chinese, 1 Uyghur) to context's resources in
     * place and returns a context built on that configuration. A null context means the
     * application.
     */
    fun updateLanguage(context: Context?): Context {
        val ctx = context ?: App.app
        val locale = if (ConfigManager.getInstance().language == 0) Locale.SIMPLIFIED_CHINESE else Locale("ug", "CN")
        val resources = ctx.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return ctx.createConfigurationContext(configuration)
    }
}

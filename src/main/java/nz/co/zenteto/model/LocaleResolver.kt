package nz.co.zenteto.model

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The device's primary locale and whether the app has content in its language, given the
 * supported language codes (AppSettings.getSupportedLanguages).
 */
class LocaleResolver(private val context: Context, private val supportedLanguages: List<String>) {

    /** The languages localized texts come in; English is the fallback. */
    enum class Language {
        English, German, French, Chinese
    }

    @Suppress("DEPRECATION")
    fun getLocale(): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            context.resources.configuration.locale
        }

    val isLanguageSupported: Boolean
        get() = supportedLanguages.contains(getLocale().language)
}

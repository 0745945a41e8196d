package nz.co.zenteto.data_and_sync.entity.localization

import java.util.Locale
import nz.co.zenteto.data_and_sync.entity.SyncEntity
import nz.co.zenteto.model.LocaleResolver

/**
 * Returns English when the language is unsupported, not de, fr or zh, or its name is null or
 * blank. For example, with a German locale and displayFullDe = " ", the result is English.
 */
fun SyncEntity.categoryLanguage(localUtil: LocaleResolver): LocaleResolver.Language{
    if(!localUtil.isLanguageSupported){
        return LocaleResolver.Language.English
    }

    val language = localUtil.getLocale().language

    // Comparing against Locale(...).language uses the same normalized code that getLocale()
    // reports.
    if (language == Locale("de").language) {
        displayFullDe?.let {
            if (it.isNotBlank()) {
                return LocaleResolver.Language.German
            }
        }
    } else if (language == Locale("fr").language) {
        displayFullFr?.let {
            if (it.isNotBlank()) {
                return LocaleResolver.Language.French
            }
        }
    } else if(language == Locale("zh").language) {
        displayFullZh?.let {
            if (it.isNotBlank()) {
                return LocaleResolver.Language.Chinese
            }
        }
    }
    return LocaleResolver.Language.English
}

/**
 * displayFull is the final fallback, so it must be non-null.
 */
fun SyncEntity.name(localUtil: LocaleResolver): String {
    val name: String
    categoryLanguage(localUtil).let {
        name = when (it) {
            LocaleResolver.Language.English -> {
                displayFull
            }
            LocaleResolver.Language.French -> {
                displayFullFr.takeIf { text -> !text.isNullOrBlank() } ?: displayFull
            }
            LocaleResolver.Language.German -> {
                displayFullDe.takeIf { text -> !text.isNullOrBlank() } ?: displayFull
            }
            LocaleResolver.Language.Chinese -> {
                displayFullZh.takeIf { text -> !text.isNullOrBlank() } ?: displayFull
            }
        }
    }
    return name
}

fun SyncEntity.subtitle(localUtil: LocaleResolver): String {
    val subtitleL: String
    // The language is chosen from the name fields only. With displayFullFr set but subtitleFr blank, this
    // returns subtitle.
    categoryLanguage(localUtil).let {
        subtitleL = when (it) {
            LocaleResolver.Language.English -> {
                subtitle
            }
            LocaleResolver.Language.French -> {
                subtitleFr.takeIf { text -> !text.isNullOrBlank() } ?: subtitle
            }
            LocaleResolver.Language.German -> {
                subtitleDe.takeIf { text -> !text.isNullOrBlank() } ?: subtitle
            }
            LocaleResolver.Language.Chinese -> {
                subtitleZh.takeIf { text -> !text.isNullOrBlank() } ?: subtitle
            }
        }
    }
    return subtitleL
}

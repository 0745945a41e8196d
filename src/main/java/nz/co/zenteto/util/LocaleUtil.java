/*
 * Reads the device's current locale and turns it into language codes, tags and resource suffixes.
 * Support for a language is decided by AppSettings given the current language code.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {
    public enum Language {
        en, de, fr, zh
    }

    public static boolean isLanguage( Context context, Language language ) {
        // Passing the enum name through Locale makes both sides use the same normalized language
        // code.
        return getLanguageCode( context ).equals( new Locale( language.name() ).getLanguage() );
    }

    public static String getLanguageCode( Context context ) {
        return getCurrentLocale( context ).getLanguage();
    }

    public static String getLocaleTag( Context context ) {
        // e.g. a locale printed as en_NZ becomes en-NZ.
        return getCurrentLocale( context ).toString().replace( "_", "-" );
    }

    public static String getLanguageDisplayName( Language language ) {
        return new Locale( language.name() ).getDisplayName();
    }

    public static String getLocaleSuffix( Context context ) {
        // e.g. a supported German locale gives "_de"; any unsupported language falls back to
        // "_en".
        return isLanguageSupported( context ) ? "_" + getLanguageCode( context ) : "_en";
    }

    private static Locale getCurrentLocale( Context context ) {
        // From API level N the configuration holds a locale list and its first entry is used;
        // older versions have a single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get( 0 ) :
                context.getResources().getConfiguration().locale;
    }

    public static boolean isLanguageSupported( Context context ) {
        return AppSettings.isLanguageSupported( context, getLanguageCode( context ) );
    }

}

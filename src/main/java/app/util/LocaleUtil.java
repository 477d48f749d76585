/*
 * Reads the default locale to return its three-letter ISO country code, its language code, and a
 * language tag limited to a fixed set of languages, with "en" as the fallback.
 */
package app.util;

import java.util.Locale;

public class LocaleUtil {
    public static String getCountryCode() {
        // getISO3Country throws MissingResourceException when the country has no three-letter
        // code.
        return Locale.getDefault().getISO3Country();
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguageTag() {
        // Only the language is compared, so any Chinese locale, traditional ones included, yields
        // "zh-CN".
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return "zh-CN";
        }
        if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return "ja";
        }
        if (Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return "fr";
        }
        if (Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return "de";
        }
        if (Locale.ITALIAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return "it";
        }
        if ("es".equals(Locale.getDefault().getLanguage())) {
            return "es";
        }
        if ("nl".equals(Locale.getDefault().getLanguage())) {
            return "nl";
        }
        if ("pt".equals(Locale.getDefault().getLanguage())) {
            return "pt";
        }
        if ("ru".equals(Locale.getDefault().getLanguage())) {
            return "ru";
        }
        if ("ar".equals(Locale.getDefault().getLanguage())) {
            return "ar";
        }
        // Java's Locale reports Indonesian under the legacy code "in", which is why that value is
        // matched here.
        if ("in".equals(Locale.getDefault().getLanguage())) {
            return "in";
        }
        if ("fil".equals(Locale.getDefault().getLanguage())) {
            return "fil";
        }
        if ("hi".equals(Locale.getDefault().getLanguage())) {
            return "hi";
        }
        if ("ko".equals(Locale.getDefault().getLanguage())) {
            return "ko";
        }
        if ("vi".equals(Locale.getDefault().getLanguage())) {
            return "vi";
        }
        // Any language not matched above, English included, gets "en".
        return "en";
    }

}

/*
 * Builds a Context whose resources use a chosen language, paired with the country held in
 * LanguageManager.userInputCountry. The four static helpers read or write a Configuration's
 * locale, either through the locale-list calls from API 24 or through the older single locale
 * field, and wrap chooses between them by SDK version.
 */
package com.bravolor.mainmodel.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(android.content.res.Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(android.content.res.Configuration config) {
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(android.content.res.Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(android.content.res.Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    /**
     * language must not be null, since equals is called on it.
     */
    public static ContextWrapper wrap(Context context, String language) {
        android.content.res.Configuration config = context.getResources().getConfiguration();
        // == current locale ==
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getSystemLocale(config);
        } else {
            getSystemLocaleLegacy(config);
        }
        // An empty string returns just a wrapper around the unchanged context. Otherwise the new
        // locale also becomes the JVM default, which affects formatting elsewhere, such as the
        // date formats in HistoryAdapter. From API 17 a new configuration context is created, and
        // before that the base resources are updated in place.
        if (!language.equals("")) {
            Locale newLocale = new Locale(language, LanguageManager.userInputCountry);
            Locale.setDefault(newLocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(config, newLocale);
            } else {
                setSystemLocaleLegacy(config, newLocale);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }
        return new LanguageContextWrapper(context);
    }
}

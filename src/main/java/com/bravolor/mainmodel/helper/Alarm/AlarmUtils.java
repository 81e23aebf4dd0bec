/*
 * Returns the short localized weekday name for a Calendar day number, caching the names for the
 * app's current language.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.content.Context;

import com.bravolor.mainmodel.helper.LanguageManager;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class AlarmUtils {
    private static String[] dayNames;
    private static Locale currentLocale;

    public static String getWeekdayShortName(int day, Context context) {
        if (currentLocale == null)
            currentLocale = LanguageManager.getCurrentLocale(context);

        // Only the language is compared, so a change of country alone keeps the cached names.
        if (!currentLocale.getLanguage().equals(LanguageManager.getCurrentLocale(context).getLanguage())) {
            dayNames = null;
            currentLocale = LanguageManager.getCurrentLocale(context);
        }
        if (dayNames == null) {
            DateFormatSymbols symbols = new DateFormatSymbols(LanguageManager.getCurrentLocale(context));
            dayNames = symbols.getShortWeekdays();
        }
        // day must be a Calendar weekday constant, from Calendar.SUNDAY (1) to Calendar.SATURDAY
        // (7), because the array is indexed by those values.
        return dayNames[day];
    }
}

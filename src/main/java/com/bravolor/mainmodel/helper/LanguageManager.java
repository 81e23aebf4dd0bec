/*
 * Holds the app's language state in static fields: the supported languages, a language-to-country
 * map and the resolved current language. init must run first, because it loads these from
 * string-array resources and getLanguage reads the list without a null check. getLanguage resolves
 * once and caches the answer until setLanguage saves a new preference and clears the cache. Its
 * first call also records the device country that LanguageContextWrapper uses.
 */
package com.bravolor.mainmodel.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

    private static final String TAG = "LanguageManager";
    private static String defaultLanguage;
    private static String EN = "en";

    public static String currentLanguage;
    public static String userInputCountry;

    private static HashMap<String, String> languageCountry;

    private static List<Language> languages;

    /**
     * Equality and hashing use only id, so new Language(code) works as a lookup key for contains
     * whatever its title.
     */
    public static class Language {
        public String id;
        public String title;
        public Language(){}
        public Language(String id, String title){
            this.id = id;
            this.title = title;
        }
        public Language(String id){
            this.id = id;
        }
        @Override
        public int hashCode() {
            return (id != null ? id.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Language)) return false;

            Language language = (Language) o;

            return !(id != null ? !id.equals(language.id) : language.id != null);
        }

        @Override
        public String toString() {
            return "key: " + id + "; \t title: " + title;
        }
    }

    /**
     * Falls back to "US" when init has not run, the map is empty or the code has no entry.
     */
    public static String getCountry(String lang){
        if (languageCountry != null && languageCountry.size() != 0 && languageCountry.containsKey(lang))
            return languageCountry.get(lang);
        else
            return "US";
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getCurrentLocale(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            return context.getResources().getConfiguration().locale;
        }
    }

    public static String getLanguage(Context context){
        // The country comes from the device locale once and is then kept even after the language
        // changes.
        if (userInputCountry == null) {
            userInputCountry = getCurrentLocale(context).getCountry();
        }
        if (currentLanguage != null)
            return currentLanguage;
        // Resolution order is a saved preference that is in the supported list, then the device
        // language if supported, then the default_language resource. Example: an unsupported saved
        // "fr" with a supported device language "de" gives "de".
        String appLang = Configuration.getApplicationLanguage(context);
        if (appLang != null && !appLang.isEmpty() && languages.contains(new Language(appLang))){
            if (languages.contains(new Language(appLang)))
                currentLanguage = appLang;
            else
                currentLanguage = EN;
        }else{
            String lang = getCurrentLocale(context).getLanguage();
            if (languages.contains(new Language(lang)))
                currentLanguage = lang;
            else{
                currentLanguage = defaultLanguage;
            }
        }
        return currentLanguage;
    }

    public static List<Language> getLanguages(){
        return languages;
    }

    public static void init(Context context){
        // Loads only once per process; later calls keep the first result.
        if (languages == null){
            String[] available_languages = context.getResources().getStringArray(R.array.available_languages_list);
            String[] language_titles = context.getResources().getStringArray(R.array.language_titles);
            context.getResources().getStringArray(R.array.default_languages);
            String[] language_country = context.getResources().getStringArray(R.array.language_country);

            defaultLanguage = context.getResources().getString(R.string.default_language);

            languageCountry = new HashMap<>();
            // Entries have the form code-value, such as "en-US" mapping en to US; text after a
            // second hyphen is dropped, and entries without a hyphen are skipped.
            for(String entry : language_country){
                String[] split = entry.split("-");
                if (split.length > 1)
                    languageCountry.put(split[0], split[1]);
            }

            HashMap<String, String> availableLanguages = new HashMap<>();
            for (String entry : language_titles){
                String[] split = entry.split("-");
                if (split.length > 1)
                    availableLanguages.put(split[0], split[1]);
            }

            languages = new ArrayList<>();
            // The list keeps the order of available_languages_list and leaves out ids that have no
            // title entry.
            for (String id : available_languages){
                if (availableLanguages.containsKey(id))
                    languages.add(new Language(id, availableLanguages.get(id)));
            }
        }
    }

    /**
     * Clearing the cache makes the next getLanguage call resolve again from the saved preference.
     */
    public static void setLanguage(Context context, String language){
        Configuration.setApplicationLanguage(context, language);
        currentLanguage = null;
    }
}

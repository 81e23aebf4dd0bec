/*
 * Sends analytics to Firebase Analytics: logEvent records a SELECT_CONTENT event whose item id and
 * content type are the lowercased texts of an object and a category, and setUserProperty sets a
 * user property named by a PROPERTY value. The three enums share one scheme: each constant carries
 * a text that toString returns in lowercase, so every name reaching Firebase from these enums is a
 * lowercase string.
 */
package com.bravolor.mainmodel.fb;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class AnalyticHelper {
    //region Enum Category

    public enum CATEGORY {
        page_search, page_favorite, PAGE_DESCRIPTION, PAGE_BOOKMARK, PAGE_NOTE, PAGE_HISTORY, PAGE_QUIZ, PAGE_TRAINING, PAGE_APPS,
        PAGE_REMINDER, EXPORT_DIALOG, NATIVE_AD, EDIT_MANAGER, BOOKMARK, BOOKMARK_MANAGER, EXPORT, TTS_PLAYER, DONATE, DONATE_MANAGER,
        NOTE_MANAGER, EDIT, HOME, MAIN, DESCRIPTION, WHATS_NEW, HISTORY_MANAGER, RATE_THIS_APP, REWARD, NOTE, APPS,
        TTS, TOOLBAR_MANAGER, SHARING, FAVORITE, HISTORY, LIVE_CONTROLLER, QUIZ, SEARCH, SPEECH_RECOGNIZE, INTENT,
        TRAINING, SEARCH_SETTINGS, WORD_GENERATOR, SETTINGS, ERROR, TAB_VISIBILITY, STRING_TWO;
        private String text = null;

        CATEGORY() {
            // During construction text is still null, so toString falls back to the constant's
            // name; PAGE_DESCRIPTION therefore gets the text "page_description".
            this.text = this.toString().toLowerCase(Locale.ENGLISH);
        }

        CATEGORY(String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            // Lowercasing again here also covers an explicit text passed with capitals.
            return (text == null ? super.toString() : text).toLowerCase(Locale.ENGLISH);
        }

    }

    //endregion Enum Category
    //region Enum Action

    public enum ACTION {
        OPEN_NOTIFICATION, RESUME, RESET, SHARE_APP, TTS_PLAYER, TRAINING, QUIZ, TTS, TTS_FROM_TLBR, EXPORT_DLG,
        SPEECH_RECOGNIZE_DLG, FAVORITE, BOOKMARK_MANAGER, FAV_DELETE, FAV_ADD, SEARCH, ADD, TOOLBAR_MANAGER, NOTE_MANAGER,
        COPYING_MANAGER, COPY, SPEED, BACKUP, INSTALL, UNINSTALL, UPDATE, SKIP, PLAY,
        PAUSE, PREVIOUS, STOP, TEXT, FILE, OPEN, LIKE, NEXT, TRY_AGAIN, TRY_OTHERS, FINISH,
        BOOKMARK, RANDOM, BTN_RANDOM, BTN_NEXT, BTN_PREVIOUS, HISTORY, OPEN_WEB, RATE_LINK, CLOSE,
        CONSUME, RENAME, NEW, ADD_ITEMS, ADD_ITEM, CLICK, PURCHASE, SUCCESS, RESTORE, SHOWED, DELETED,
        RESTORED, ADDED, UPDATED, EDITED, OPEN_FB, OPEN_VK, RATE, OPEN_LINK, SHARE, SHARE_TEXT,
        BTN_SHARE_TEXT, SHARE_FILE, CONTACT, YES, NO, SHOW, OPENED, CANCEL, START, EXTERNAL_SEARCH,
        WATCH, INCOME, SUBMIT_IDEA, REFRESH, LAUNCH, REMOVE, CLEAR_ITEMS, REMOVED, DELETE, CHANGED, OPEN_DIALOG,
        SAVE, CLEAR_HISTORY, CLEAR_FAVORITE, CLEAR_NOTE, CLEAR_BOOKMARK, CLEAR_BOOKMARK_ITEM, CREDITS, ABOUT,
        BACKUP_DROPBOX, BACKUP_FILE, BACKUP_FAIL, BACKUP_SUCCESS, RESTORE_FILE, RESTORE_DROPBOX, RESTORE_SUCCESS,
        RESTORE_FAIL, RESTORE_ERROR, RESTORE_ERROR_1, RESTORE_ERROR_2, REVOKE, TAB_VISIBILITY, NIGHT_MODE_ENABLED,
        NIGHT_MODE_DISABLED, ADD_NEW_WORD, STRING_TWO;
        private String text = null;

        ACTION() {
            // As in CATEGORY, the text becomes the lowercased name, e.g. OPEN_NOTIFICATION gives
            // "open_notification".
            this.text = this.toString().toLowerCase(Locale.ENGLISH);
        }

        ACTION(String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return (text == null ? super.toString() : text).toLowerCase(Locale.ENGLISH);
        }

    }

    //endregion Enum Action
    //region Enum Property
    public enum PROPERTY {
        /**
         * A constant given a string uses that string instead of its own name, so NIGHT_MODE is
         * sent as "night_mode_enabled" while APP_COLOR is sent as "app_color".
         */
        NIGHT_MODE("night_mode_enabled"), ADS_REMOVED("ads_removed"), APP_COLOR, DEFAULT_START_PAGE, BANNER_AD_CLICKED,
        INTERSTITIAL_AD_CLICKED("insterstitial_ad_clicked"), RECENT_SEARCH_ENABLED, APP_LANGUAGE, DONATED;
        private String text = null;

        PROPERTY() {
            this.text = this.toString().toLowerCase(Locale.ENGLISH);
        }

        PROPERTY(String text) {
            this.text = text;
        }

        @NonNull
        @Override
        public String toString() {
            return (text == null ? super.toString() : text).toLowerCase(Locale.ENGLISH);
        }
    }
    //endregion Enum Property

    public static <T> void logEvent(CATEGORY category, T object, Context context) {
        // object and category are read before the null-context return, so both must be non-null
        // even when context is null. Example: logEvent(CATEGORY.SEARCH, ACTION.OPEN, ctx) logs
        // item_id "open" with content_type "search".
        String itemId = object.toString().toLowerCase(Locale.ENGLISH);
        String contentType = category.toString().toLowerCase(Locale.ENGLISH);
        // Without a context no Firebase instance can be obtained, so the event is dropped
        // silently.
        if (context == null) return;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public static void setUserProperty(Context context, PROPERTY property, String value) {
        if (context == null) return;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // property.toString() is the lowercased text, so ADS_REMOVED is stored under
        // "ads_removed".
        firebaseAnalytics.setUserProperty(property.toString(), value);
    }
}

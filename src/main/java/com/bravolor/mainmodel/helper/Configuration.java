package com.bravolor.mainmodel.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.bravolor.model.R;

/**
 * The app's settings and the facts of this flavour.
 * Settings live in the default SharedPreferences, under the keys of the settings screen (prefs_new)
 * where it has one. Flavour facts (which features and pages exist) come from values/config.xml.
 * Page ids: 1 search, 2 history, 3 favourites, 5 bookmarks, 7 apps, 8 notes, 9 home, 10 training,
 * 11 reminders, 12 quiz.
 */
public class Configuration {

    /**
     * Folder under external storage that holds the backup file. Loaded from
     * R.string.config_backup_folder the first time any setting is read with a context.
     */
    public static String BACKUP_FILE;

    /**
     * Cached primary colours; -1 means "read again".
     */
    public static int lastPrimaryColor = -1;
    public static int lastPrimaryDarkColor = -1;

    private static Boolean recentSearchesEnabled;

    private static final String KEY_PAGE_VISIBILITY = "key_page_visibility_";
    private static final String KEY_PAGE_ORDER = "key_page_order_";
    private static final String KEY_TOOLBAR_ITEM_STATUS = "key_toolbar_item_status_";
    private static final String KEY_TOOLBAR_ITEM_STATE = "key_toolbar_item_state_";
    private static final String KEY_TOOLBAR_ITEM_ORDER = "key_toolbar_item_order_";
    private static final String KEY_TOOLBAR_ITEM_TOOLTIP = "key_toolbar_item_tooltip_";
    private static final String KEY_ACTIVITY_RECREATE = "key_activity_recreate";
    private static final String KEY_NIGHT_MODE_CHANGED = "key_night_mode_changed";
    private static final String KEY_SHARED_DATA_CHANGED = "key_shared_data_changed";
    private static final String KEY_APP_RESTORED = "key_app_restored";
    private static final String KEY_EXPORT_VERSION = "key_export_version";
    private static final String KEY_FAVORITE_LIST_POSITION = "key_favorite_list_position";
    private static final String KEY_INTERSTITIAL_REQUEST_COUNT = "key_interstitial_request_count";
    private static final String KEY_INTERSTITIAL_LAST_TIME = "key_interstitial_last_time";
    private static final String KEY_KEYBOARD_STATUS = "key_keyboard_status";
    private static final String KEY_LAST_DESCRIPTION_SOURCE = "key_last_description_source";
    private static final String KEY_LAST_BOOKMARK_SOURCE = "key_last_bookmark_source";
    private static final String KEY_PRIMARY_LANGUAGE_TYPE = "key_primary_language_type";
    private static final String KEY_TEXT_SIZE = "key_text_size";
    private static final String KEY_START_PAGE = "key_start_page";

    private static SharedPreferences prefs(Context context) {
        if (BACKUP_FILE == null) {
            BACKUP_FILE = context.getResources().getString(R.string.config_backup_folder);
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- typed values

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getLastValue(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void setLastValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    // ---------------------------------------------------------------- flavour facts

    public static boolean isTwoLanguageSupport(Context context) {
        return context.getResources().getBoolean(R.bool.config_two_language_support);
    }

    public static boolean isCategoryModeEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.config_category_mode);
    }

    public static boolean isTtsSupportFirstLang(Context context) {
        return context.getResources().getBoolean(R.bool.config_tts_support_first_lang);
    }

    public static boolean isTtsSupportSecondLang(Context context) {
        return isTwoLanguageSupport(context) && context.getResources().getBoolean(R.bool.config_tts_support_second_lang);
    }

    /**
     * True when at least one dictionary language can be spoken.
     */
    public static boolean isTtsSupport(Context context) {
        return isTtsSupportFirstLang(context) || isTtsSupportSecondLang(context);
    }

    public static boolean isSupportBackup(Context context) {
        return context.getResources().getBoolean(R.bool.config_support_backup);
    }

    public static boolean isSupportDropboxBackup(Context context) {
        return isSupportBackup(context) && context.getResources().getBoolean(R.bool.config_support_dropbox_backup);
    }

    public static boolean isSupportRecentSearches(Context context) {
        return context.getResources().getBoolean(R.bool.config_support_recent_searches);
    }

    public static boolean isSupportKeyboardForSearch(Context context) {
        return context.getResources().getBoolean(R.bool.config_support_keyboard_search);
    }

    public static boolean isSupportEditWord(Context context) {
        return context.getResources().getBoolean(R.bool.config_support_edit_word);
    }

    public static boolean isRandomSupport(Context context) {
        return context.getResources().getBoolean(R.bool.config_support_random);
    }

    public static boolean isSupportHistoryCategoryV2(Context context) {
        return context.getResources().getBoolean(R.bool.config_support_history_category_v2);
    }

    /**
     * How long ads stay off after a rewarded video, in seconds.
     */
    public static long getAdsDisabledIntervalWithReward(Context context) {
        return context.getResources().getInteger(R.integer.config_ads_disabled_interval_with_reward);
    }

    /**
     * True when the manifest asks for WRITE_EXTERNAL_STORAGE, so a file can be offered for export.
     */
    public static boolean isAddedWriteExternalStoragePermission(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // ---------------------------------------------------------------- pages

    /**
     * A page is available when this flavour has it (R.array.config_available_pages).
     */
    public static boolean getPageAvailability(Context context, int pageId) {
        return contains(context.getResources().getIntArray(R.array.config_available_pages), pageId);
    }

    /**
     * A locked page cannot be hidden by the user (R.array.config_locked_pages).
     */
    public static boolean isPageLocked(Context context, int pageId) {
        return contains(context.getResources().getIntArray(R.array.config_locked_pages), pageId);
    }

    /**
     * An unavailable page is never visible and a locked one always is; the others are visible
     * until the user hides them.
     */
    public static boolean getPageVisibility(Context context, int pageId) {
        if (!getPageAvailability(context, pageId)) {
            return false;
        }
        if (isPageLocked(context, pageId)) {
            return true;
        }
        return prefs(context).getBoolean(KEY_PAGE_VISIBILITY + pageId, true);
    }

    public static void setPageVisibility(Context context, int pageId, boolean visible) {
        prefs(context).edit().putBoolean(KEY_PAGE_VISIBILITY + pageId, visible).apply();
    }

    /**
     * The stored order of a page; by default its place (from 1) in R.array.config_available_pages,
     * and after those for pages this flavour lacks.
     */
    public static int getPageOrderId(Context context, int pageId) {
        int[] pages = context.getResources().getIntArray(R.array.config_available_pages);
        int defaultOrder = pages.length + 1;
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == pageId) {
                defaultOrder = i + 1;
                break;
            }
        }
        return prefs(context).getInt(KEY_PAGE_ORDER + pageId, defaultOrder);
    }

    public static void setPageOrderId(Context context, int pageId, int orderId) {
        prefs(context).edit().putInt(KEY_PAGE_ORDER + pageId, orderId).apply();
    }

    /**
     * The start page chosen in the settings or a page's menu (kept as text under its own key: the
     * settings' list row keeps its value under key_startup_page). A page that is not available or
     * hidden falls back to this flavour's default start page, and then to the first visible page
     * in the default order.
     */
    public static int getDefaultStartPage(Context context) {
        int defaultPage = context.getResources().getInteger(R.integer.config_default_start_page);
        int page = defaultPage;
        String stored = prefs(context).getString(KEY_START_PAGE, null);
        if (stored != null) {
            try {
                page = Integer.parseInt(stored);
            } catch (NumberFormatException e) {
                page = defaultPage;
            }
        }
        if (getPageVisibility(context, page)) {
            return page;
        }
        if (getPageVisibility(context, defaultPage)) {
            return defaultPage;
        }
        for (int id : context.getResources().getIntArray(R.array.config_available_pages)) {
            if (getPageVisibility(context, id)) {
                return id;
            }
        }
        return 1;
    }

    public static void setDefaultStartPage(Context context, int pageId) {
        prefs(context).edit().putString(KEY_START_PAGE, String.valueOf(pageId)).apply();
    }

    // ---------------------------------------------------------------- description toolbar

    /**
     * Whether the item is enabled in the settings; items are enabled until turned off.
     */
    public static boolean getToolbarItemStatus(Context context, int itemId) {
        return prefs(context).getBoolean(KEY_TOOLBAR_ITEM_STATUS + itemId, true);
    }

    /**
     * Whether the item is active on the toolbar; items are active until taken off.
     */
    public static boolean getToolbarItemState(Context context, int itemId) {
        return prefs(context).getBoolean(KEY_TOOLBAR_ITEM_STATE + itemId, true);
    }

    /**
     * The stored place of the item on the toolbar; by default its id.
     */
    public static int getOrderId(Context context, int itemId) {
        return prefs(context).getInt(KEY_TOOLBAR_ITEM_ORDER + itemId, itemId);
    }

    public static void setToolbarItemState(Context context, int itemId, boolean active) {
        prefs(context).edit().putBoolean(KEY_TOOLBAR_ITEM_STATE + itemId, active).apply();
    }

    public static void setOrderId(Context context, int itemId, int orderId) {
        prefs(context).edit().putInt(KEY_TOOLBAR_ITEM_ORDER + itemId, orderId).apply();
    }

    public static boolean getToolbarItemTooltipShowedState(Context context, int itemId) {
        return prefs(context).getBoolean(KEY_TOOLBAR_ITEM_TOOLTIP + itemId, false);
    }

    public static void setToolbarItemTooltipShowedState(Context context, int itemId, boolean showed) {
        prefs(context).edit().putBoolean(KEY_TOOLBAR_ITEM_TOOLTIP + itemId, showed).apply();
    }

    // ---------------------------------------------------------------- look

    public static boolean isNightModeEnabled(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.key_night_mode), false);
    }

    /**
     * Index of the stored primary colour in R.array.primarycolors, or -1 for a colour not in it.
     */
    private static int getPrimaryColorIndex(Context context) {
        int color = getPrimaryColor(context);
        String[] colors = context.getResources().getStringArray(R.array.primarycolors);
        for (int i = 0; i < colors.length; i++) {
            try {
                if (Color.parseColor(colors[i]) == color) {
                    return i;
                }
            } catch (IllegalArgumentException e) {
                // not a colour; skip it
            }
        }
        return -1;
    }

    /**
     * Sets the day or night theme on the activity, then the primary colours of the stored colour
     * (R.array.primarycolor_styles holds one overlay per entry of R.array.primarycolors). Call it
     * before setContentView.
     */
    public static void setTheme(boolean nightMode, Activity activity) {
        activity.setTheme(nightMode ? R.style.AppTheme_Night : R.style.AppTheme_Day);
        int index = getPrimaryColorIndex(activity);
        if (index > -1) {
            TypedArray styles = activity.getResources().obtainTypedArray(R.array.primarycolor_styles);
            int styleId = index < styles.length() ? styles.getResourceId(index, 0) : 0;
            styles.recycle();
            if (styleId != 0) {
                activity.getTheme().applyStyle(styleId, true);
            }
        }
    }

    /**
     * The colour stored under key_primary_color, or the default entry of R.array.primarycolors
     * (R.string.defaultcolorindex), as SettingActivity.fixColorPicker stores it.
     */
    public static int getPrimaryColor(Context context) {
        if (lastPrimaryColor != -1) {
            return lastPrimaryColor;
        }
        int color = prefs(context).getInt(context.getString(R.string.key_primary_color), 0);
        if (color == 0) {
            color = Color.DKGRAY;
            try {
                int index = Integer.parseInt(context.getString(R.string.defaultcolorindex));
                color = Color.parseColor(context.getResources().getStringArray(R.array.primarycolors)[index]);
            } catch (RuntimeException e) {
                // no usable default entry; keep dark grey
            }
        }
        lastPrimaryColor = color;
        return color;
    }

    /**
     * The primary colour darkened to 80 % brightness, for the status bar.
     */
    public static int getPrimaryDarkColor(Context context) {
        if (lastPrimaryDarkColor != -1 && lastPrimaryColor != -1) {
            return lastPrimaryDarkColor;
        }
        float[] hsv = new float[3];
        int color = getPrimaryColor(context);
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        lastPrimaryDarkColor = Color.HSVToColor(Color.alpha(color), hsv);
        return lastPrimaryDarkColor;
    }

    /**
     * The text-size level, 0 (small) to the last entry of R.array.config_text_appearances.
     */
    public static int getTextSizeLevel(Context context) {
        return prefs(context).getInt(KEY_TEXT_SIZE, context.getResources().getInteger(R.integer.config_default_text_size_level));
    }

    public static void setTextSizeLevel(Context context, int level) {
        TypedArray styles = context.getResources().obtainTypedArray(R.array.config_text_appearances);
        int max = styles.length() - 1;
        styles.recycle();
        prefs(context).edit().putInt(KEY_TEXT_SIZE, Math.max(0, Math.min(max, level))).apply();
    }

    /**
     * The text appearance style of the list titles for the stored text-size level.
     */
    public static int getTextAppearance(Context context) {
        TypedArray styles = context.getResources().obtainTypedArray(R.array.config_text_appearances);
        int level = Math.max(0, Math.min(styles.length() - 1, getTextSizeLevel(context)));
        int style = styles.getResourceId(level, R.style.TextAppearance_Dictionary_Medium);
        styles.recycle();
        return style;
    }

    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    // ---------------------------------------------------------------- languages

    public static String getApplicationLanguage(Context context) {
        return prefs(context).getString(context.getString(R.string.key_language), "");
    }

    public static void setApplicationLanguage(Context context, String language) {
        prefs(context).edit().putString(context.getString(R.string.key_language), language).apply();
    }

    /**
     * Which dictionary languages the search lists: 0 the first, 1 the second, 2 both.
     */
    public static int getPrimaryLanguageType(Context context) {
        return prefs(context).getInt(KEY_PRIMARY_LANGUAGE_TYPE, context.getResources().getInteger(R.integer.config_default_primary_language_type));
    }

    private static String languagePart(String code) {
        if (code == null) return "";
        int index = code.indexOf('-');
        return index > -1 ? code.substring(0, index) : code;
    }

    /**
     * The speech state of a language code as this flavour gives it: LANG_AVAILABLE for a
     * dictionary language with speech, LANG_NOT_SUPPORTED otherwise.
     */
    public static int getLanguageState(String lang, Context context) {
        String code = languagePart(lang);
        if (!code.isEmpty()) {
            if (code.equals(languagePart(context.getString(R.string.config_first_language_code)))) {
                return isTtsSupportFirstLang(context) ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
            }
            if (isTwoLanguageSupport(context) && code.equals(languagePart(context.getString(R.string.config_second_language_code)))) {
                return isTtsSupportSecondLang(context) ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
            }
        }
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    // ---------------------------------------------------------------- flags for MainActivity

    public static void setActivityRecreate(Context context, boolean recreate) {
        prefs(context).edit().putBoolean(KEY_ACTIVITY_RECREATE, recreate).apply();
    }

    public static boolean isActivityRecreate(Context context) {
        return prefs(context).getBoolean(KEY_ACTIVITY_RECREATE, false);
    }

    public static void setNightModeChanged(boolean changed, Context context) {
        prefs(context).edit().putBoolean(KEY_NIGHT_MODE_CHANGED, changed).apply();
    }

    public static boolean isNightModeChanged(Context context) {
        return prefs(context).getBoolean(KEY_NIGHT_MODE_CHANGED, false);
    }

    public static void setSharedDataChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean(KEY_SHARED_DATA_CHANGED, changed).apply();
    }

    public static boolean isSharedDataChanged(Context context) {
        return prefs(context).getBoolean(KEY_SHARED_DATA_CHANGED, false);
    }

    public static void setAppRestored(Context context, boolean restored) {
        prefs(context).edit().putBoolean(KEY_APP_RESTORED, restored).apply();
    }

    public static boolean isAppRestored(Context context) {
        return prefs(context).getBoolean(KEY_APP_RESTORED, false);
    }

    // ---------------------------------------------------------------- other state

    public static void setExportVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_EXPORT_VERSION, version).apply();
    }

    public static void clearFavoriteListPosition(Context context) {
        prefs(context).edit().remove(KEY_FAVORITE_LIST_POSITION).apply();
    }

    /**
     * Whether recent searches are shown: the flavour has them and key_recent_searches is on. The
     * answer is kept until resetRecentSearchesStatus.
     */
    public static boolean isRecentSearchesEnabled(Context context) {
        if (recentSearchesEnabled == null) {
            recentSearchesEnabled = isSupportRecentSearches(context)
                    && prefs(context).getBoolean(context.getString(R.string.key_recent_searches), true);
        }
        return recentSearchesEnabled;
    }

    public static void resetRecentSearchesStatus() {
        recentSearchesEnabled = null;
    }

    public static boolean getKeyboardStatus(Context context) {
        return prefs(context).getBoolean(KEY_KEYBOARD_STATUS, false);
    }

    public static void setKeyboardStatus(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_KEYBOARD_STATUS, shown).apply();
    }

    /**
     * The page id the open description came from; -1 for none.
     */
    public static int getLastDescriptionSource(Context context) {
        return prefs(context).getInt(KEY_LAST_DESCRIPTION_SOURCE, -1);
    }

    public static void setLastDescriptionSource(Context context, int pageId) {
        prefs(context).edit().putInt(KEY_LAST_DESCRIPTION_SOURCE, pageId).apply();
    }

    /**
     * The bookmark whose items the open description came from; -1 for none.
     */
    public static int getLastBookmarkSource(Context context) {
        return prefs(context).getInt(KEY_LAST_BOOKMARK_SOURCE, -1);
    }

    public static void setLastBookmarkSource(Context context, int bookmarkId) {
        prefs(context).edit().putInt(KEY_LAST_BOOKMARK_SOURCE, bookmarkId).apply();
    }

    // ---------------------------------------------------------------- interstitial ads

    public static int getInterstitialRequestCount(Context context) {
        return prefs(context).getInt(KEY_INTERSTITIAL_REQUEST_COUNT, 0);
    }

    public static void updateInterstitialRequestCount(Context context) {
        SharedPreferences preferences = prefs(context);
        preferences.edit().putInt(KEY_INTERSTITIAL_REQUEST_COUNT, preferences.getInt(KEY_INTERSTITIAL_REQUEST_COUNT, 0) + 1).apply();
    }

    public static void resetInterstitialRequestCount(Context context) {
        prefs(context).edit().putInt(KEY_INTERSTITIAL_REQUEST_COUNT, 0).apply();
    }

    /**
     * When an interstitial was last shown, in epoch milliseconds; 0 for never.
     */
    public static long getInterstitialLastShowedTime(Context context) {
        return prefs(context).getLong(KEY_INTERSTITIAL_LAST_TIME, 0);
    }

    public static void updateInterstitialRequestLastTime(Context context) {
        prefs(context).edit().putLong(KEY_INTERSTITIAL_LAST_TIME, System.currentTimeMillis()).apply();
    }

    // ---------------------------------------------------------------- device

    /**
     * Free space of the internal storage (the data partition), in bytes.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * True when running under Robolectric or an Espresso test.
     */
    public static boolean isRunningTest() {
        if ("robolectric".equals(Build.FINGERPRINT)) {
            return true;
        }
        try {
            Class.forName("androidx.test.espresso.Espresso");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}

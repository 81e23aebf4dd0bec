/*
 * Fetches a remote catalogue of promoted apps, caches it in SharedPreferences, and picks which app
 * to promote next. An update runs as two chained AsyncTasks. The first posts to the version URL,
 * applies the live-controller and remote-config sections, and hands the version number to
 * checkList. checkList downloads the full list only when that version is newer than the stored
 * one. Reads (getApps, getPromotedApp) parse the cached JSON, while static flags and per-token
 * click counters decide when a promotion may be shown. Callers learn of progress through
 * setRunning and the listener.
 */
package com.bravolor.mainmodel.appads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.livecontroller.LiveController;
import com.bravolor.mainmodel.utilities.RemoteConfigs;
import com.bravolor.model.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAds {
    /**
     * Process-wide singleton. Only the first getInstance call creates it and fills the static keys
     * and URLs below.
     */
    private static AppAds instance;
    /**
     * Context captured by the first getInstance call. Later calls with other contexts do not
     * replace it.
     */
    private Context context;
    /**
     * JSON key names for the catalogue, read from string resources in getInstance. They stay null
     * until getInstance has run once.
     */
    private static String C_APPS;
    private static String C_TOKENID;
    private static String C_DESC;
    private static String C_ICON;
    private static String C_PACKAGEID;
    private static String C_TITLE;
    private static String C_URL;
    private static String C_SHOW_IN_LIST;
    private static String C_PROMOTE_ON_DESC;
    private static String C_PROMOTE_ON_DESC_ORDER;
    private static String C_PROMOTE_ON_DESC_SHOW_COUNT;
    /**
     * Prefix joined to each item's icon value with a slash to build its icon address.
     */
    private static String assets;
    private static String versionUrl;
    private static String listUrl;
    /**
     * One preferences file holds the version, cached JSON, timers and counters, and also a click
     * counter per app token, stored under the token itself as the key.
     */
    private static final String SHARED_PREFERENCES = "app_ads_preferences";
    private static final String KEY_VERSION = "key_appadds_version";
    private static final String KEY_DATA = "key_app_date";
    private static final String KEY_LAST_UPDATE_DATE = "key_last_update_date";
    private static final String KEY_ERROR_COUNT = "key_error_count";
    private static final String KEY_LIMIT_COUNT = "key_limit_count";
    private static final String KEY_LIMIT_TIME = "key_limit_time";
    private static final String KEY_REQUEST_COUNT = "key_request_count";
    /**
     * Once the running error count passes this value (on the fourth failure), saveErrorEvent
     * resets the count and shifts the last-update time.
     */
    private static final int LIMIT_ERROR_COUNT = 3;
    /**
     * Three hours in milliseconds (10,800,000). checkDate allows a new update only when this much
     * time has passed since KEY_LAST_UPDATE_DATE.
     */
    private static final long checkTimeInterval = 1000 * 60 * 60 * 3;
    /**
     * Five hours (18,000,000 ms), subtracted from now by saveErrorEvent. The stored time then
     * already lies more than checkTimeInterval in the past.
     */
    private static final long errorTimeInterval = 1000 * 60 * 60 * 5;

    private AppAdsListener listener;
    /**
     * Static flags shared across calls. The update flag is consumed once by
     * getPromotedAppUpdateStatus. The check flag turns off promotion lookups until a successful
     * list download turns it back on.
     */
    private static boolean promotedAppUpdateStatus = true;
    private static boolean promotedAppCheckStatus = true;
    /**
     * Sorted cache of promotable items, rebuilt by getPromotedApps when null or when the update
     * flag is set.
     */
    private List<AppItem> appItems = null;

    /**
     * True from checkVersion's start until setRunning(false, ...) reports a result.
     */
    public boolean isRunning;
    public static final int NATIVE_ADD_ID = -1;

    public enum AppAdsResultEnum {
        ERROR, SUCCESS, NO_INTERNET, NO_NEW_APPS
    }

    /**
     * Inner (non-static) class, so it can only be created through an AppAds instance. showToast
     * carries the forceCheckUpdate flag passed to initializeAndUpdate.
     */
    public class AppAdsResult {
        public boolean showToast;
        public AppAdsResultEnum result;

        public AppAdsResult(AppAdsResultEnum result, boolean showToast) {
            this.result = result;
            this.showToast = showToast;
        }
    }

    /**
     * onAppAdsStarted fires on whatever thread calls initializeAndUpdate. onAppAdsFinished fires
     * from AsyncTask callbacks, or directly from checkList when no download is needed.
     */
    public interface AppAdsListener {
        void onAppAdsStarted();

        void onAppAdsFinished(AppAdsResult result);
    }


    public AppAds(Context context) {
        this.context = context;
        isRunning = false;
    }

    /**
     * Not synchronized. Resource lookups and URL building happen only on the first call, using
     * that call's package name.
     */
    public static AppAds getInstance(Context context) {
        if (instance == null) {
            instance = new AppAds(context);
            assets = "http://apps-data.example/data/assets";
            versionUrl = "http://apps-data.example/data/" + context.getPackageName() + ".php?mode=version";
            listUrl = "http://apps-data.example/data/" + context.getPackageName() + ".php?mode=list";

            C_APPS = context.getResources().getString(R.string.appads_column_apps);
            C_TOKENID = context.getResources().getString(R.string.appads_column_token_id);
            C_DESC = context.getResources().getString(R.string.appads_column_description);
            C_ICON = context.getResources().getString(R.string.appads_column_icon);
            C_PACKAGEID = context.getResources().getString(R.string.appads_column_packageid);
            C_TITLE = context.getResources().getString(R.string.appads_column_title);
            C_URL = context.getResources().getString(R.string.appads_column_url);
            C_SHOW_IN_LIST = context.getResources().getString(R.string.appads_column_show_in_list);
            C_PROMOTE_ON_DESC = context.getResources().getString(R.string.appads_column_promote_on_desc);
            C_PROMOTE_ON_DESC_ORDER = context.getResources().getString(R.string.appads_column_promote_on_desc_order);
            C_PROMOTE_ON_DESC_SHOW_COUNT = context.getResources().getString(R.string.appads_column_promote_on_desc_show_count);
        }
        return instance;
    }

    public void setListener(AppAdsListener listener) {
        this.listener = listener;
    }

    /**
     * forceUpdate skips the time test. With a stored time of 0 (never updated), the difference is
     * always larger than three hours.
     */
    private boolean checkDate(boolean forceUpdate) {
        return forceUpdate || System.currentTimeMillis() - getLastUpdateDate() > checkTimeInterval;
    }

    /**
     * Storing a new version also clears the error counter.
     */
    private void setVersion(int version) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_VERSION, version);
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }

    private int getVersion() {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_VERSION, 0);
    }

    private void saveAppList(String json) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DATA, json);
        editor.apply();
    }

    private String getAppList() {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(KEY_DATA, "");
    }

    /**
     * Parses the cached JSON on every call, with no caching here. An empty cache returns an empty
     * list.
     */
    public List<AppItem> getApps() {
        List<AppItem> appItemList = new ArrayList<AppItem>();
        String json = getAppList();
        if (!json.isEmpty()) {
            try {
                // A cache missing the apps array throws here, and the method returns an empty
                // list.
                JSONArray jsonArray = (new JSONObject(json)).getJSONArray(C_APPS);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppItem appItem = new AppItem();
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        appItem.title = jObj.has(C_TITLE) ? jObj.getString(C_TITLE) : "";
                        appItem.description = jObj.has(C_DESC) ? jObj.getString(C_DESC) : "";
                        appItem.url = jObj.has(C_URL) ? jObj.getString(C_URL) : "";
                        appItem.packageId = jObj.has(C_PACKAGEID) ? jObj.getString(C_PACKAGEID) : "";
                        // optString yields an empty string when the icon key is absent, so the
                        // result then ends in a bare slash after the assets prefix.
                        appItem.icon = assets + "/" + jObj.optString(C_ICON);
                        appItem.tokenId = jObj.has(C_TOKENID) ? jObj.getString(C_TOKENID) : "";
                        // Items without an explicit show count may be promoted until they have one
                        // recorded click.
                        appItem.showCount = jObj.has(C_PROMOTE_ON_DESC_SHOW_COUNT) ? jObj.getInt(C_PROMOTE_ON_DESC_SHOW_COUNT) : 1;
                        if (jObj.has(C_SHOW_IN_LIST))
                            appItem.showInList = jObj.getBoolean(C_SHOW_IN_LIST);
                        if (jObj.has(C_PROMOTE_ON_DESC)) {
                            appItem.promoteOnDesc = true;
                            // Any value of this key marks the item as promotable. Only the value 2
                            // also hides it from getAppsForList.
                            appItem.promoteOnDescOnly = jObj.getInt(C_PROMOTE_ON_DESC) == 2;
                        }
                        if (jObj.has(C_PROMOTE_ON_DESC_ORDER)) {
                            appItem.promoteOnDescOrder = jObj.getInt(C_PROMOTE_ON_DESC_ORDER);
                        }
                        appItemList.add(appItem);
                    }
                }
            } catch (JSONException e) {
                // Items added before a malformed entry stay in the returned list, because the
                // exception only stops the loop.
                e.printStackTrace();
            }
        }
        return appItemList;
    }

    /**
     * Keeps every item except those whose promote value was 2.
     */
    public List<AppItem> getAppsForList() {
        List<AppItem> appItemList = new ArrayList<>();
        for (AppItem appItem : getApps()) {
            if (!appItem.promoteOnDescOnly) {
                appItemList.add(appItem);
            }
        }
        return appItemList;
    }

    /**
     * Returns the first item, in promote order, whose click count is below its showCount. It
     * returns null when the check flag is off, the network is down, or the rate limit refuses.
     */
    public AppItem getPromotedApp() {
        if (!getPromotedAppCheckStatus()) return null;
        if (!Helper.isNetworkAvailable(context)) return null;
        for (AppItem appItem : getPromotedApps()) {
            // Click counts are keyed by the item's token. Example: showCount 2 with two recorded
            // clicks skips the item and moves to the next one.
            if (getClickEventCount(appItem.token()) < appItem.showCount) {
                // A refused limit check returns null without trying later candidates. The call
                // still advances the limit counter.
                return getPromotedAppLimitCheckStatus() ? appItem : null;
            }
        }
        // Every candidate is exhausted, so further calls return null until checkList's success
        // path sets the flag back to true.
        setPromotedAppCheckStatus(false);
        return null;
    }

    private List<AppItem> getPromotedApps() {
        // Reading the update flag also clears it, so a rebuild happens once per successful
        // download, or on the first call after startup.
        if (appItems == null || getPromotedAppUpdateStatus()) {
            appItems = new ArrayList<>();
            for (AppItem appItem : getApps()) {
                if (appItem.promoteOnDesc) {
                    appItems.add(appItem);
                }
            }
            // Ascending by promoteOnDescOrder. Collections.sort is stable, so equal orders keep
            // their JSON order.
            Collections.sort(appItems, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem first, AppItem second) {
                    return Integer.compare(first.promoteOnDescOrder, second.promoteOnDescOrder);
                }
            });
        }
        return appItems;
    }

    private void saveLastUpdateDate(long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_UPDATE_DATE, value);
        editor.apply();
    }

    private long getLastUpdateDate() {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getLong(KEY_LAST_UPDATE_DATE, 0);
    }

    /**
     * Counts calls and attempts an update only when the counter exceeds the limit.
     */
    public void initializeAndUpdateEachRequest(int maxRequestCount) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int requestCount = prefs.getInt(KEY_REQUEST_COUNT, 0);
        // With maxRequestCount 3, calls one to four store 1 to 4. The fifth call sees 4 > 3, runs
        // initializeAndUpdate and stores 0. That update is still subject to checkDate.
        if (requestCount > maxRequestCount) {
            initializeAndUpdate(false);
            editor.putInt(KEY_REQUEST_COUNT, 0);
        } else {
            editor.putInt(KEY_REQUEST_COUNT, ++requestCount);
        }
        editor.apply();
    }

    /**
     * The force flag both bypasses the three-hour wait and becomes showToast in the reported
     * result.
     */
    public void initializeAndUpdate(boolean forceCheckUpdate) {
        if (!checkDate(forceCheckUpdate))
            return;
        checkVersion(forceCheckUpdate);
    }

    /**
     * Decides what to do with the version returned by checkVersion. Every branch ends with
     * setRunning(false, ...), either directly or from the download task.
     */
    private void checkList(int version, boolean showToast) {
        AppAdsResult result;
        // A value of -1 from any checkVersion failure ends here as ERROR.
        if (version <= 0) {
            result = new AppAdsResult(AppAdsResultEnum.ERROR, showToast);
            setRunning(false, result);
            return;
        } else if (version <= getVersion()) {
            result = new AppAdsResult(AppAdsResultEnum.NO_NEW_APPS, showToast);
            resetErrorEvent();
            saveLastUpdateDate(System.currentTimeMillis());
            setRunning(false, result);
            return;
        } else {
            // The list download runs only for a strictly newer version.
            new AsyncTask<String, String, String>() {
                // Starts as the new version and is set to -1 on a failure, which onPostExecute
                // then reports as ERROR.
                int status = version;

                @Override
                protected String doInBackground(String... strings) {
                    // cancel makes AsyncTask call onCancelled instead of onPostExecute, which
                    // reports NO_INTERNET.
                    if (!Helper.isNetworkAvailable(context)) {
                        cancel(true);
                        return null;
                    }
                    if (isCancelled()) return null;

                    StringBuilder output = new StringBuilder();

                    try {
                        URL url = new URL(listUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "");
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        // Shorter timeouts than the version request, which uses 30 seconds for
                        // both.
                        urlConnection.setConnectTimeout(3000);
                        urlConnection.setReadTimeout(5000);
                        urlConnection.connect();

                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                        try {
                            String line;
                            while ((line = streamReader.readLine()) != null) {
                                output.append(line);
                            }
                        } finally {
                            streamReader.close();
                            urlConnection.disconnect();
                        }
                        // The response is only validated here, by requiring an apps array. Parsing
                        // into items happens later through getApps.
                        try {
                            (new JSONObject(output.toString())).getJSONArray(C_APPS);
                        } catch (JSONException e) {
                            saveErrorEvent();
                            status = -1;
                        }
                    } catch (IOException e) {
                        // An I/O failure marks the result as an error but does not increment the
                        // error counter.
                        status = -1;
                    }

                    return output.toString();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    AppAdsResult result;
                    if (status == -1) {
                        result = new AppAdsResult(AppAdsResultEnum.ERROR, showToast);
                        setRunning(false, result);
                    } else {
                        // saveData stores only a non-empty apps array. An empty array leaves the
                        // version, cache and update time unchanged, yet the result below is still
                        // SUCCESS.
                        saveData(version, s);
                        // Forces getPromotedApps to rebuild from the new data and re-enables
                        // promotion lookups.
                        setPromotedAppUpdateStatus(true);
                        setPromotedAppCheckStatus(true);
                        result = new AppAdsResult(AppAdsResultEnum.SUCCESS, showToast);
                        setRunning(false, result);
                    }
                }

                @Override
                protected void onCancelled() {
                    setRunning(false, new AppAdsResult(AppAdsResultEnum.NO_INTERNET, showToast));
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void checkVersion(boolean showToast) {
        // Notifies the listener before the background work starts. The result argument is ignored
        // when status is true.
        setRunning(true, new AppAdsResult(AppAdsResultEnum.SUCCESS, showToast));
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                // cancel(false) leads to onCancelled, so the -1 returned here is not delivered to
                // onPostExecute.
                if (!Helper.isNetworkAvailable(context)) {
                    cancel(false);
                    return -1;
                }
                if (isCancelled()) return -1;

                StringBuilder output = new StringBuilder();

                try {
                    URL url = new URL(versionUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "");
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setReadTimeout(30000);
                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        String line;
                        while ((line = streamReader.readLine()) != null) {
                            output.append(line);
                        }
                    } finally {
                        streamReader.close();
                        urlConnection.disconnect();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        // A missing or non-integer version throws JSONException here. That counts
                        // as an error before any live-controller or remote-config state is
                        // touched. Past this point, LiveController is reset and then filled only
                        // from the keys present.
                        int version = jsonObject.getInt("version");

                        //live controller
                        LiveController.reset(context);
                        if (jsonObject.has("live_controller")) {
                            JSONObject controller = jsonObject.getJSONObject("live_controller");
                            LiveController.setControllerStatus(context, controller.has("status") && controller.getBoolean("status"));
                            LiveController.setLivePackageId(context, controller.has("package_id") ? controller.getString("package_id") : null);
                            LiveController.setLiveVersionCode(context, controller.has("version_code") ? controller.getInt("version_code") : -1);
                            LiveController.setLiveUrl(context, controller.has("url") ? controller.getString("url") : null);
                            // cancelable stays true unless the key is present and explicitly
                            // false.
                            LiveController.setCancelable(context, !(controller.has("cancelable") && !controller.getBoolean("cancelable")));
                        } else {
                            LiveController.setControllerStatus(context, false);
                        }
                        //remote configs
                        RemoteConfigs remoteConfigs = new RemoteConfigs(context);
                        remoteConfigs.open();
                        // Remote configs are cleared on every successful version response, so keys
                        // no longer sent disappear.
                        remoteConfigs.clear();
                        try {
                            if (jsonObject.has(RemoteConfigs.KEY)) {
                                JSONObject configs = jsonObject.getJSONObject(RemoteConfigs.KEY);
                                JSONArray array = configs.names();
                                for (int i = 0; i < array.length(); i++) {
                                    String key = array.getString(i);
                                    Object value = configs.get(key);
                                    // Array values are stored as String arrays through getString.
                                    // Other values are stored as the raw object.
                                    if (value instanceof JSONArray) {
                                        String[] values = new String[((JSONArray) value).length()];
                                        for (int j = 0; j < ((JSONArray) value).length(); j++) {
                                            values[j] = ((JSONArray) value).getString(j);
                                        }
                                        remoteConfigs.put(key, values);
                                    } else {
                                        remoteConfigs.put(key, value);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // On failure, the entries put before it are saved and the version is
                            // still returned.
                            Crashlytics.logException(e);
                            remoteConfigs.save();
                        }
                        remoteConfigs.save();
                        return version;
                    } catch (JSONException e) {
                        // Malformed JSON counts toward the error limit and yields -1, which
                        // checkList reports as ERROR.
                        saveErrorEvent();
                        return -1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    saveErrorEvent();
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer version) {
                super.onPostExecute(version);
                // Runs on the main thread and chains into checkList. That call may start the
                // second download or finish directly.
                checkList(version, showToast);
            }

            @Override
            protected void onCancelled() {
                setRunning(false, new AppAdsResult(AppAdsResultEnum.NO_INTERNET, showToast));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Example: the fourth consecutive error finds 3 stored, becomes 4 > 3, and resets to 0. The
     * update time is then set five hours back, so the next initializeAndUpdate passes checkDate
     * immediately.
     */
    private void saveErrorEvent() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt(KEY_ERROR_COUNT, 0);
        count++;
        if (count > LIMIT_ERROR_COUNT) {
            editor.putInt(KEY_ERROR_COUNT, 0);
            editor.putLong(KEY_LAST_UPDATE_DATE, System.currentTimeMillis() - errorTimeInterval);
        } else {
            editor.putInt(KEY_ERROR_COUNT, count);
        }
        editor.apply();
    }

    /**
     * Called only when the server version is not newer. setVersion also clears this counter on a
     * successful save.
     */
    private void resetErrorEvent() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }

    /**
     * Zeroing the version and update time makes the next initializeAndUpdate download the list
     * again. Click counters and cached JSON are left as they are.
     */
    public void resetAllData() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.putInt(KEY_VERSION, 0);
        editor.putLong(KEY_LAST_UPDATE_DATE, 0);
        editor.apply();
    }

    /**
     * The version stored is the one from the version request, not a value taken from the list.
     */
    private void saveData(int version, String jsonData) {
        try {
            JSONObject jObj = (new JSONObject(jsonData));
            if (jObj.getJSONArray(C_APPS).length() > 0) {
                setVersion(version);
                saveAppList(jsonData);
                saveLastUpdateDate(System.currentTimeMillis());
                // A fresh list restarts the promotion rate limit and the request counter.
                resetLimitParams();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called with any context. It increments the token's click count and
     * restarts the limit window, so the next promotion must again wait for the count or time
     * condition.
     */
    public static void updateClickEvent(String id, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt(id, 0);
        editor.putInt(id, ++count);
        editor.putInt(KEY_LIMIT_COUNT, 0);
        editor.putLong(KEY_LIMIT_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Also clears the counter used by initializeAndUpdateEachRequest.
     */
    public void resetLimitParams() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_LIMIT_COUNT, 0);
        editor.putInt(KEY_REQUEST_COUNT, 0);
        editor.putLong(KEY_LIMIT_TIME, System.currentTimeMillis());
        editor.apply();
    }

    // allows a promotion once 20 checks have been counted or 10 minutes have passed
    private boolean getPromotedAppLimitCheckStatus() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_LIMIT_COUNT, 0);
        long lastUpdate = prefs.getLong(KEY_LIMIT_TIME, 0);
        long now = System.currentTimeMillis();
        // The first call ever starts the ten-minute window now rather than from zero.
        if (lastUpdate == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_LIMIT_TIME, now);
            editor.apply();
            lastUpdate = now;
        }
        boolean status = false;
        // Example: after a click stores 0, calls one to twenty store 1 to 20 and return false. The
        // twenty-first reads 20 and returns true, unless ten minutes pass first.
        if (count < 20) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_LIMIT_COUNT, ++count);
            editor.apply();
        } else {
            status = true;
        }

        // 600,000 ms is ten minutes since the last click, list save or first check.
        if (now - lastUpdate > 600000L) {
            status = true;
        }

        return status;
    }

    /**
     * Reads the counter written by updateClickEvent, returning 0 for tokens never clicked.
     */
    public int getClickEventCount(String id) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(id, 0);
    }

    private void setPromotedAppUpdateStatus(boolean status) {
        promotedAppUpdateStatus = status;
    }

    /**
     * Read-and-clear: only the first caller after a set sees true.
     */
    private boolean getPromotedAppUpdateStatus() {
        boolean result = promotedAppUpdateStatus;
        setPromotedAppUpdateStatus(false);
        return result;
    }

    private void setPromotedAppCheckStatus(boolean status) {
        promotedAppCheckStatus = status;
    }

    private boolean getPromotedAppCheckStatus() {
        return promotedAppCheckStatus;
    }

    /**
     * Updates isRunning and forwards the result to the listener, if one is set. Without a
     * listener, results are dropped.
     */
    private void setRunning(boolean status, AppAdsResult result) {
        isRunning = status;
        if (listener != null) {
            if (status)
                listener.onAppAdsStarted();
            else
                listener.onAppAdsFinished(result);
        }
    }
}

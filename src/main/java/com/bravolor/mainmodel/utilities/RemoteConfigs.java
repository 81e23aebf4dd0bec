/*
 * Reads and writes remote configuration values in one private SharedPreferences file. The static
 * getters read a value by its type and fall back to the given default when the context is null.
 * Writing needs open() to create an editor, then put() calls, then save(). Both put() and save()
 * do nothing until open() has run.
 */
package com.bravolor.mainmodel.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RemoteConfigs {
    private static final String SP_NAME = "remote_configs_shared_preferences";
    public static final String KEY = "rmt_cnfgs";
    /**
     * This is null until open() succeeds. It holds the staged changes until save() applies them.
     */
    private SharedPreferences.Editor spEditor;
    private Context mContext;

    public RemoteConfigs(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The branch is chosen by the default's runtime class. For example, get("x", 5, ctx) goes to
     * getInt. A Long default matches no branch and is returned unchanged without a read. The casts
     * back to T are unchecked.
     */
    public static <T> T get(String key, T defaultVal, Context context) {
        if (context == null)
            return defaultVal;
        else if (defaultVal instanceof Boolean) {
            return (T) (Boolean) getBoolean(key, (Boolean) defaultVal, context);
        } else if (defaultVal instanceof Integer) {
            return (T) (Integer) getInt(key, (Integer) defaultVal, context);
        } else if (defaultVal instanceof String) {
            return (T) getString(key, (String) defaultVal, context);
        } else if (defaultVal instanceof String[]) {
            return (T) getStringList(key, (String[]) defaultVal, context);
        }
        return defaultVal;
    }

    public static boolean getBoolean(String key, boolean defaultVal, Context context) {
        if (context == null)
            return defaultVal;
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultVal);
    }

    public static int getInt(String key, int defaultVal, Context context) {
        if (context == null)
            return defaultVal;
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, defaultVal);
    }

    public static String getString(String key, String defaultVal, Context context) {
        if (context == null)
            return defaultVal;
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    /**
     * Arrays are stored as sets, so order and duplicates are lost. For example, {"a","a","b"}
     * comes back as two elements in no fixed order.
     */
    public static String[] getStringList(String key, String[] defaultVal, Context context) {
        if (context == null)
            return defaultVal;
        Set<String> set = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getStringSet(key, new HashSet<>(Arrays.asList(defaultVal)));
        if (set == null)
            return defaultVal;
        return set.toArray(new String[]{});
    }

    /**
     * This only stages the removal of all keys on the editor. Nothing changes in storage until
     * save() runs.
     */
    public void clear() {
        if (spEditor != null) {
            try {
                spEditor.clear();
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void open() {
        if (mContext == null)
            return;
        // Each call replaces the editor, so changes put on the previous editor but not yet saved
        // are dropped.
        spEditor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
    }

    /**
     * A null value, or a type other than Integer, String, Boolean or String[], is silently
     * ignored.
     */
    public <T> void put(String key, T val) {
        if (spEditor == null)
            return;
        if (val instanceof Integer) {
            spEditor.putInt(key, (Integer) val);
        } else if (val instanceof String) {
            spEditor.putString(key, (String) val);
        } else if (val instanceof Boolean) {
            spEditor.putBoolean(key, (Boolean) val);
        } else if (val instanceof String[]) {
            Set<String> set = new HashSet<>(Arrays.asList((String[]) val));
            spEditor.putStringSet(key, set);
        }
    }

    public void save() {
        if (spEditor != null) {
            try {
                // apply() commits the staged changes to memory at once and writes them to disk in
                // the background. Exceptions are swallowed.
                spEditor.apply();
            } catch (Exception e) {

            }
        }
    }
}

/*
 * Stores live-controller settings in Configuration under keys of the form "live_controller_<name>"
 * and uses them to decide whether to prompt the user to update or move to another package. init
 * reads the status flag and compares the stored package id and version code with the installed
 * app. When a prompt is due, it shows PageLiveController with the matching update type, and that
 * dialog reads the URL, package id and cancelable values back through the getters here. reset
 * removes every key, so each getter returns its default again.
 */
package com.bravolor.mainmodel.helper.livecontroller;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.helper.Configuration;

public class LiveController {
    public static final String STATUS = "status";
    public static final String VERSION_CODE = "version_code";
    public static final String PACKAGE_ID = "package_id";
    public static final String URL = "url";
    public static final String CANCELABLE = "cancelable";
    public static final String LIVE_CONTROLLER = "live_controller";

    /**
     * Off by default, so no dialog appears until status is stored as true.
     */
    public static boolean getControllerStatus (Context context) {
        return Configuration.getBoolean(context, LIVE_CONTROLLER + "_" + STATUS, false);
    }

    /**
     * Returns the installed versionName of this app's own package.
     */
    public static String getCurrentVersion (Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * -1 stands for an unknown installed version code; init then skips the version check.
     */
    public static int getCurrentVersionCode (Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Defaults to this app's own package name, so init sees no package change until another id is
     * stored.
     */
    public static String getLivePackageId (Context context){
        return Configuration.getString(context, LIVE_CONTROLLER + "_" + PACKAGE_ID, context.getPackageName());
    }

    /**
     * null means no custom URL is stored; the dialog then builds a store link from the package id.
     */
    public static String getLiveUrl (Context context) {
        return Configuration.getString(context, LIVE_CONTROLLER + "_" + URL, null);
    }

    public static int getLiveVersionCode (Context context) {
        return Configuration.getInt(context, LIVE_CONTROLLER + "_" + VERSION_CODE, -1);
    }

    /**
     * Shows the update dialog at most once per call, and nothing when the controller is off or no
     * update is due.
     */
    public static void init (Context context, FragmentManager fragmentManager) {
        int type;
        DialogFragment dialogFragment;
        String currentPackageName = context.getPackageName().toLowerCase();
        int customVersionCode = LiveController.getLiveVersionCode(context);

        if (!LiveController.getControllerStatus(context))
            return;

        // The stored id is compared with the lowercased package name, and a mismatch means a full
        // update. Otherwise a version update is shown only when both codes are known and the live
        // one is higher: live 42 over installed 40 prompts, while 40 over 42, or -1 on either
        // side, shows nothing.
        if (!currentPackageName.equals(LiveController.getLivePackageId(context)))
            type = PageLiveController.TYPE_FULL_UPDATE;
        else if (customVersionCode > -1 && LiveController.getCurrentVersionCode(context) > -1 && customVersionCode > LiveController.getCurrentVersionCode(context))
            type = PageLiveController.TYPE_VERSION_UPDATE;
        else
            return;

        dialogFragment = PageLiveController.newInstance(type);
        dialogFragment.setCancelable(isCancelable(context));

        // Showing can throw, for example after the host's state has been saved; the error is
        // logged instead of crashing the app.
        try {
            dialogFragment.show(fragmentManager, PageLiveController.TAG);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Defaults to true, so the user can skip the prompt unless it is stored as false.
     */
    public static boolean isCancelable (Context context) {
        return Configuration.getBoolean(context, LIVE_CONTROLLER + "_" + CANCELABLE, true);
    }

    /**
     * Clears all five keys; status then reads false, so init shows nothing until it is set again.
     */
    public static void reset (Context context) {
        Configuration.remove(context, LIVE_CONTROLLER + "_" + PACKAGE_ID);
        Configuration.remove(context, LIVE_CONTROLLER + "_" + VERSION_CODE);
        Configuration.remove(context, LIVE_CONTROLLER + "_" + STATUS);
        Configuration.remove(context, LIVE_CONTROLLER + "_" + URL);
        Configuration.remove(context, LIVE_CONTROLLER + "_" + CANCELABLE);
    }

    public static void setCancelable(Context context, boolean cancelable) {
        Configuration.putBoolean(context, LIVE_CONTROLLER + "_" + CANCELABLE, cancelable);
    }

    public static void setControllerStatus (Context context, boolean controllerStatus) {
        Configuration.putBoolean(context, LIVE_CONTROLLER + "_" + STATUS, controllerStatus);
    }

    public static void setLivePackageId (Context context, String livePackageId) {
        Configuration.putString(context, LIVE_CONTROLLER + "_" + PACKAGE_ID, livePackageId);
    }

    public static void setLiveUrl (Context context, String url) {
        Configuration.putString(context, LIVE_CONTROLLER + "_" + URL, url);
    }

    public static void setLiveVersionCode (Context context, int versionCode) {
        Configuration.putInt(context, LIVE_CONTROLLER + "_" + VERSION_CODE, versionCode);
    }
}

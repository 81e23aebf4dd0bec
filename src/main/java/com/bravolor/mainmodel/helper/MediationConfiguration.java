/*
 * Answers which ad-mediation sources are enabled and which ad unit ids to use, based on boolean
 * and string-array resources. Each flag is read from resources once and cached in a static
 * Boolean, where null means not yet loaded. Every method returns false or an empty array when the
 * context is null.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import com.bravolor.mainmodel.utilities.RemoteConfigs;
import com.bravolor.model.R;

public class MediationConfiguration {
    private static Boolean isSupportFacebook;
    private static Boolean isSupportMopub;
    private static Boolean isSupportUnity;

    public static String[] getMopubAdIds(Context context){
        if (context == null)
            return new String[0];
        return RemoteConfigs.getStringList("rewarded_ad_mpb_units", context.getResources().getStringArray(R.array.mopub_banner_id), context);
    }
    public static boolean isSupportFacebook(Context context){
        if (context == null)
            return false;
        if (isSupportFacebook == null)
            isSupportFacebook = context.getResources().getBoolean(R.bool.mediation_support_facebook);
        return isSupportFacebook;
    }
    public static boolean isSupportMopub(Context context){
        if (context == null)
            return false;
        if (isSupportMopub == null)
            isSupportMopub = context.getResources().getBoolean(R.bool.mediation_support_mopub);
        // Unlike the other two flags, this result comes from RemoteConfigs.getBoolean under a key,
        // with the cached resource value passed in.
        return RemoteConfigs.getBoolean("rewarded_ad_mpb_status", isSupportMopub, context);
    }
    public static boolean isSupportUnity(Context context){
        if (context == null)
            return false;
        if (isSupportUnity == null)
            isSupportUnity = context.getResources().getBoolean(R.bool.mediation_support_unity);
        return isSupportUnity;
    }
}

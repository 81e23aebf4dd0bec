/*
 * Stand-in for IabHelper of Google's in-app billing sample (outside code, not served here): only
 * the description of a billing response code, which IabResult puts in its message. Codes 0..8 are
 * the Google Play billing responses; -1000 and below are the helper's own errors.
 */
package com.example.android.trivialdrivesample.util;

public class IabHelper {

    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "0:OK";
            case 1:
                return "1:User Canceled";
            case 2:
                return "2:Service Unavailable";
            case 3:
                return "3:Billing Unavailable";
            case 4:
                return "4:Item Unavailable";
            case 5:
                return "5:Developer Error";
            case 6:
                return "6:Error";
            case 7:
                return "7:Item Already Owned";
            case 8:
                return "8:Item Not Owned";
            case -1000:
                return "-1000:Error";
            case -1001:
                return "-1001:Remote exception during initialization";
            case -1002:
                return "-1002:Bad response received";
            case -1003:
                return "-1003:Purchase signature verification failed";
            case -1004:
                return "-1004:Send intent failed";
            case -1005:
                return "-1005:User cancelled";
            case -1006:
                return "-1006:Unknown purchase response";
            case -1007:
                return "-1007:Missing token";
            case -1008:
                return "-1008:Unknown error";
            case -1009:
                return "-1009:Subscriptions not available";
            case -1010:
                return "-1010:Invalid consumption attempt";
            default:
                return code + ":Unknown response code";
        }
    }
}

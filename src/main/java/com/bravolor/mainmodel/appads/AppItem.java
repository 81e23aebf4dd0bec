package com.bravolor.mainmodel.appads;

/**
 * One app of the promoted app list that AppAds reads from its stored JSON.
 */
public class AppItem {
    public String title = "";
    public String description = "";
    public String url = "";
    public String packageId = "";
    public String icon = "";
    public String tokenId = "";
    /**
     * How many clicks or closes the app may collect before it is no longer promoted.
     */
    public int showCount = 1;
    public boolean showInList = true;
    public boolean promoteOnDesc = false;
    public boolean promoteOnDescOnly = false;
    public int promoteOnDescOrder = 0;

    /**
     * The key its click count is kept under: the token id from the list, else the package id,
     * else the url. The prefix keeps it apart from AppAds' own keys in the same preferences.
     */
    public String token() {
        return "app_token_" + (!tokenId.isEmpty() ? tokenId : !packageId.isEmpty() ? packageId : url);
    }
}

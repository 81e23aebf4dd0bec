/*
 * Abstract base for the main screen that holds its shared UI flags: activity created and visible,
 * action mode, multi-select action mode, description view visibility and ads removed. It exposes
 * these through plain getters and setters. Subclasses must implement the abstract operations:
 * show, hide, resize and query the description view, open category items, switch tabs and run a
 * search. The other hooks for dialogs, categories, app title, keyboard and ads are empty or return
 * null, false or 0, so a subclass overrides only those it needs. Every rewarded-video listener
 * callback is empty here.
 */
package com.bravolor.mainmodel.helper;

import android.widget.FrameLayout;

import com.bravolor.mainmodel.MainActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

public abstract class ComponentBox extends ActivityConnection implements RewardedVideoAdListener {
    /**
     * Constant request code of 100; it is a non-static final field, so it is read through an
     * instance.
     */
    public final int REQ_CODE_SPEECH_INPUT = 100;

    boolean multiSelectActionModeEnabled = false;//Set to true when multi select action mode is enabled
    boolean actionModeEnabled = false;//Set to true when action mode is enabled
    /**
     * In this class the flag changes only through setDescriptionViewVisibility, not through the
     * abstract show or hide methods, and isDescriptionViewHidden reports its negation.
     */
    boolean descriptionViewVisibility = false;

    /**
     * True while the activity is in the foreground
     */
    public boolean activityVisible = false;

    /**
     * Set to true once the activity has been created
     */
    public boolean activityCreated = false;

    /**
     * Returns true if activity is created
     */
    public boolean isActivityCreated() {
        return activityCreated;
    }

    /**
     * Sets the flag once; nothing in this class resets it to false.
     */
    public void activityCreated() {
        this.activityCreated = true;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }


    /**
     * Callers must pair activityPaused and activityResumed with the activity's pause and resume
     * callbacks, or isActivityVisible goes stale.
     */
    public void activityPaused() {
        activityVisible = false;
    }

    public void activityResumed() {
        activityVisible = true;
    }


    /**
     * isAdsRemoved and isAdsRemovedWithIAP both read the same adsRemoved flag, which only
     * setAdsRemovedWithIAP writes here.
     */
    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    public boolean isAdsRemovedWithIAP() {
        return adsRemoved;
    }

    public void setAdsRemovedWithIAP(boolean bool) {
        adsRemoved = bool;
    }

    /**
     * Reports false unless a subclass overrides it.
     */
    public boolean showAppAds() {
        return false;
    }

    /**
     * Starts false, so ads count as not removed until setAdsRemovedWithIAP(true) is called.
     */
    boolean adsRemoved = false;


    public void pageTransactionCompleted() {

    }

    //Description view area
    public boolean getDescriptionViewVisibility() {
        return descriptionViewVisibility;
    }

    public void setDescriptionViewVisibility(boolean visibility) {
        descriptionViewVisibility = visibility;
    }


    public boolean isDescriptionViewHidden() {
        return !descriptionViewVisibility;
    }

    public abstract void forceHideDescriptionView(MainActivity.DescriptionAnimationListener listener);

    public abstract void hideDescriptionView(MainActivity.DescriptionAnimationListener listener);

    public abstract void hideDescriptionView(MainActivity.DescriptionAnimationListener listener, boolean force);

    /**
     * This animated variant is a no-op by default, while the one-argument form below is abstract,
     * so every concrete subclass supplies at least that one.
     */
    public void showDescriptionTransitionFragment(int dictLangCode, MainActivity.ANIMATION_TYPE animationType) {

    }

    public abstract void showDescriptionTransitionFragment(int dictLangCode);

    public void showDescription(int id, int lastCheckedChoice) {

    }

    public abstract void showDescription(String query);

    public abstract void showDescription(int lang);

    public abstract void showCategoryItems(CategoryItem item);

    public void showDescription(int lang, MainActivity.OnDescriptionShowListener listener) {

    }


    public abstract void descriptionViewMinimize();

    public abstract void descriptionViewMaximize();

    public abstract boolean isDescriptionViewMaximized();

    public abstract void descriptionViewUpdateSize();

    //End


    //Docking area of app for fragment and dialog
    public FrameLayout getDialogFrameLayout() {
        // Returns null unless overridden, so callers must null-check before docking a fragment or
        // dialog here.
        return null;
    }

    public String getDialogFrameLayoutTag() {
        return null;
    }


    /**
     * The category hooks do nothing here, and getCategories and getLastCategory return null. A
     * subclass that keeps a category list has to override them together to stay consistent.
     */
    public List<CategoryItem> getCategories() {
        return null;
    }

    public void addCategory(CategoryItem item) {

    }

    public CategoryItem getLastCategory() {
        return null;
    }

    public void removeLastCategory() {

    }

    public void removeLastCategory(CategoryItem item) {

    }


    /**
     * Callback pair for minimize and maximize events; setResizeIconListener ignores it unless
     * overridden.
     */
    public interface ResizeIconListener {
        public void onMinimize();

        public void onMaximize();

    }

    /**
     * Set listener to receive when this fragment is minimized or maximized
     *
     * @param listener
     */
    public void setResizeIconListener(ResizeIconListener listener) {

    }


    //App


    public void setAppTitle(String title) {

    }

    public void setAppTitle(int res) {

    }


    public abstract void gotoTab(int id);

    public void setAppBarExpanded(boolean bool, boolean shouldAnimate) {

    }


    public void hideKeyboard() {

    }

    public abstract void smartSearch(String query);

    /**
     * Returns 0 when not overridden, and callers receive that as the current page id.
     */
    public int getCurrentPageId() {
        return 0;
    }


    public void onDefaultStartPageChanged(int pageId) {

    }

    /**
     * The two action-mode flags are independent; setting one never changes the other.
     */
    public boolean isEnabledActionMode() {
        return actionModeEnabled;
    }
    public boolean isEnabledMultiSelectActionMode() {
        return multiSelectActionModeEnabled;
    }
    public void setEnableActionMode(boolean bool) {
        this.actionModeEnabled = bool;
    }
    public void setEnabledMultiSelectActionMode(boolean bool) {
        this.multiSelectActionModeEnabled = bool;
    }


    /**
     * The ad hooks do nothing, and isRewardedVideoAdLoaded reports false, so nothing is shown
     * unless a subclass overrides them.
     */
    public void loadInterstitialAd() {

    }

    public void showInterstitialAdImmediately() {

    }

    public boolean isRewardedVideoAdLoaded() {
        return false;
    }

    public void showRewardedVideoAd() {

    }


    /**
     * Each listener override below is empty, so rewards, load failures and playback events are
     * dropped unless a subclass overrides the matching method.
     */
    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

}

/*
 * An ad row view tied to an AppItem. setAppItem must run before close or request, because both
 * call methods and read fields on the item. close records the item's token through
 * AppAds.updateClickEvent, then fades the view out while its layout height shrinks to zero.
 * request records the same event and then opens the item's url. When that url is empty, it opens a
 * store listing built from the package id instead, and it logs analytics events on each path.
 */
package com.bravolor.mainmodel.appads;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.bravolor.mainmodel.fb.AnalyticHelper;

public class AppAdsLayout extends LinearLayout {

    /**
     * Stays null until setAppItem sets it.
     */
    private AppItem appItem;

    public AppAdsLayout(Context context) {
        super(context);
    }

    public AppAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public AppAdsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AppAdsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void close(){

        AppAds.updateClickEvent(appItem.token(),getContext());
        ObjectAnimator customAlpha = ObjectAnimator.ofFloat(this, "alpha",0.0f);
        customAlpha.setDuration(200);
        customAlpha.setInterpolator(new DecelerateInterpolator(0.5f));
        // Animates the height from the current laid-out height (for example 120 px) down to 0. It
        // starts 100 ms in and runs for 300 ms, so it ends at 400 ms, well after the 200 ms fade.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.setStartDelay(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Needs the view to have layout params, so it must be attached to a parent. Each
                // new value goes into the params, and requestLayout moves the siblings up.
                getLayoutParams().height = value.intValue();
                requestLayout();
            }
        });
        AnimatorSet set = new AnimatorSet();
        // Starts both animators together. The fade begins at once, while the height animator waits
        // out its own start delay.
        set.play(customAlpha).with(animator);
        set.start();

    }



    public AppItem getAppItem() {
        return appItem;
    }

    public void request() {

        AppAds.updateClickEvent(appItem.token(),getContext());


        // An empty url picks the store path, and any other url is opened as it is. isEmpty is
        // called on url, so url must not be null.
        if(appItem.url.isEmpty()) {

            String url = "market://details?id=" + appItem.packageId;
            String webUrl = "https://play.google.com/store/apps/details?id=" + appItem.packageId;
            // Tries the store app's market URI first. If no activity can handle it,
            // ActivityNotFoundException sends the user to the web listing, and the logged action
            // records which of the two opened.
            try {

                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NATIVE_AD, AnalyticHelper.ACTION.OPEN, getContext());

            } catch (ActivityNotFoundException e) {

                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));

                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NATIVE_AD, AnalyticHelper.ACTION.OPEN_WEB, getContext());
            }

            // Logged after either branch, with the package id used as the action.
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NATIVE_AD, appItem.packageId, getContext());

        }else{
            // On this path the analytics events are logged before the link is launched.
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NATIVE_AD, AnalyticHelper.ACTION.OPEN_LINK, getContext());
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.NATIVE_AD, appItem.url, getContext());

            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appItem.url)));
        }



    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;

    }
}

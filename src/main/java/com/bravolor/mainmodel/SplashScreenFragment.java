/*
 * Shows the splash layout and tracks the progress of the database preparation run by
 * `DatabaseHelper`, acting as its load listener. `onStart` sets the bar maximum and formats the
 * total size. `onProgressUpdate` and `setMessage` refresh the text, and `onCompleted` or `onEnd`
 * schedule navigation through `listener`. `onErrorOccurred` instead shows a blocking dialog that
 * closes the activity. Progress values live in static fields, so a newly created view can redraw
 * the current state while the task is still running.
 */
package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.model.R;

public class SplashScreenFragment extends Fragment implements DatabaseHelper.OnDataBaseLoadListener {

    /**
     * Delay in milliseconds before navigating. It is static and `onEnd` overwrites it, so a
     * shortened value stays in effect for later instances in the same process.
     */
    private static int SPLASH_TIME_OUT = 1200;

    ProgressBar progressBar;
    TextView progressValue1View;
    TextView progressValue2View;
    /**
     * These static fields are shared across instances and view recreations. They are returned by
     * the getters below and used to repaint the progress when the view is rebuilt mid-task.
     */
    public static int currentProgress; //current progress in value
    public static String progressMessage; //current progressmessage (=the message you see below progressbar)
    public static String currentProgressValue_1; //the current progressbar percentage value (from 0 to 100)
    public static String currentProgressValue_2; //the current progressbar downloaded size (0 mb / 100 mb)
    public static String displaySize; //the total download size
    public static long fileSize; //the tatal download size in bytes
    public static int progressBarMax; //determine how many items can fill the progressbar
    /**
     * Set by the delayed runnable after it runs and read by the activity's `onResume`.
     */
    public static boolean isHandlerRunned;
    /**
     * When true, the delayed runnable does not call `listener`.
     */
    boolean skipNavigation;

    LinearLayout progressBarLayout, mainLayout;
    TextView appTitleView, progressTitleView, progressMessageView;
    Activity hostActivity;
    /**
     * Assigned by the hosting activity each time it is created.
     */
    public ActivityListener listener;

    public static SplashScreenFragment newInstance() {
        return new SplashScreenFragment();
    }

    /**
     * These getters belong to `DatabaseHelper.OnDataBaseLoadListener` and simply return the static
     * progress state.
     */
    @Override
    public int getCurrentProgress() {
        return currentProgress;
    }

    @Override
    public int getMaxSize() {
        return progressBarMax;
    }

    @Override
    public String getMessage() {
        return progressMessage;
    }

    @Override
    public String getProgressValue_1() {
        return currentProgressValue_1;
    }

    @Override
    public String getProgressValue_2() {
        return currentProgressValue_2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, which is what lets the activity find
        // it again by tag.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.activity_splashscreen_fragment, container, false);
        this.hostActivity = getActivity();
        this.skipNavigation = false;
        // Each new view resets the flag, so a stale true from an earlier run does not make
        // `onResume` navigate early.
        this.isHandlerRunned = false;

        mainLayout = (LinearLayout) rootView.findViewById(R.id.splash_screen_main_layout);
        progressBarLayout = (LinearLayout) rootView.findViewById(R.id.ss_progressbar_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.ss_progressbar);
        progressTitleView = (TextView) rootView.findViewById(R.id.ss_progress_title);
        progressMessageView = (TextView) rootView.findViewById(R.id.ss_progress_message);
        progressValue1View = (TextView) rootView.findViewById(R.id.ss_progress_value_1);
        progressValue2View = (TextView) rootView.findViewById(R.id.ss_progress_value_2);
        appTitleView = (TextView) rootView.findViewById(R.id.ss_app_title);

        final Drawable progressBarDrawable = getResources().getDrawable(R.drawable.progressbar_bg);
        progressBar.setProgressDrawable(progressBarDrawable);

        mainLayout.setBackgroundColor(Configuration.getPrimaryColor(getActivity()));

        // Colouring the status bar needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Configuration.getPrimaryDarkColor(getActivity()));
        }

        getActivity().getFilesDir();

        // The required space is three times the decompressed size resource; for example, 50000000
        // gives 150000000, compared with the available internal memory. When it does not fit, an
        // analytics event is logged but loading still starts.
        final long requiredSize = Long.parseLong(getResources().getString(R.string.datafile_decompressed_size)) * 3;
        if (requiredSize > Configuration.getAvailableInternalMemorySize()) {
            //file wont fit in internal storage
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.ERROR, "no free space", getContext());
        }

        // A copy already in progress means the view was recreated, so the bar, message and values
        // are restored from the static fields.
        if (DatabaseHelper.isTaskIsRunning) { //if file copy operation still running, then you can show progressbar progress now
            progressBarLayout.setVisibility(View.VISIBLE);
            progressBar.setMax(getMaxSize());
            progressMessageView.setText(Html.fromHtml(getMessage()));
            progressValue1View.setText(getProgressValue_1());
            progressValue2View.setText(getProgressValue_2());
            progressBar.setProgress(getCurrentProgress());
        }

        // A new load is started only when no task is running, so recreating the view does not
        // start a second copy.
        if (!DatabaseHelper.isTaskIsRunning) {
            DatabaseHelper.newInstance(getActivity(), this);
        }

        return rootView;
    }

    @Override
    public void onCanceled() {

    }

    //activitylistener should cover all the listener-events and pass it to the hosting-activity
    public interface ActivityListener {
        public void startActivity();
    }


    @Override
    public void onCompleted() {
        // The `Handler` posts to the current thread's looper after `SPLASH_TIME_OUT` ms.
        // `isHandlerRunned` is set even when navigation was skipped, so `onResume` can finish the
        // hand-off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!skipNavigation && listener != null) {
                    listener.startActivity();
                }
                isHandlerRunned = true;
            }

        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onEnd() {
        // Uses a 50 ms delay, or 0 when running tests, and then follows the same path as
        // `onCompleted`.
        SPLASH_TIME_OUT = 50;
        if(Configuration.isRunningTest()){
            SPLASH_TIME_OUT = 0;
        }
        onCompleted();
    }

    @Override
    public void onErrorOccurred(int errorCode) {
        int errorMessageRes;
        // `ERROR_NO_SPACE` gets its own message. Any other code falls back to the generic copy
        // error, and both cases are logged.
        if (errorCode == DatabaseHelper.ERROR_NO_SPACE) {
            errorMessageRes = R.string.database_file_copying_result_no_space;
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.ERROR, "no free space", getContext());
        } else {
            errorMessageRes = R.string.database_file_copying_result_error;
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.ERROR, "unknown error", getContext());
        }
        // The dialog cannot be cancelled, so its button is the only way out, and pressing it
        // finishes the host activity.
        new AlertDialog.Builder(getContext())
                .setMessage(errorMessageRes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onProgressUpdate(long percentage, long count) {
        final String progressValue_1;
        final String progressValue_2;
        // Divides by 1024. Below 1000 the value is truncated to two decimals as "kb", for example
        // 512000 gives "500.0 kb". Otherwise it is divided again and shown with one decimal as
        // "mb", for example 2097152 gives "2.0 mb".
        final float totalInKb = ((float) count) / 1024;
        String totalValue;
        if (totalInKb < 1000) {
            totalValue = (((int) (totalInKb * 100)) / 100.0F) + " kb";
        } else {

            totalValue = (((int) (totalInKb / 1024 * 10)) / 10.0F) + " mb";
        }
        // The percentage is truncated to an int, for example 42 gives "42%". It is combined with
        // `displaySize` from `onStart`, giving text such as "2.0 mb / 10.0 mb".
        progressValue_1 = (int) percentage + "%";
        progressValue_2 = totalValue + " / " + this.displaySize;


        // The values are mirrored into static fields so a recreated view can show them.
        currentProgressValue_1 = progressValue_1;
        currentProgressValue_2 = progressValue_2;
        currentProgress = (int) percentage;


        progressValue1View.setText(progressValue_1);
        progressValue2View.setText(progressValue_2);
        progressBar.setProgress(currentProgress);

    }

    @Override
    public void onStart(long contentLength, int size) {
        progressBarLayout.setVisibility(View.VISIBLE);
        // `size` becomes the bar maximum and `contentLength` is formatted like in
        // `onProgressUpdate`. For example, 500000 gives 488.28125 kb, truncated to "488.28 kb",
        // and 10485760 gives 10240 kb, which is at least 1000, so it becomes "10.0 mb".
        progressBarMax = size;
        fileSize = contentLength;
        progressBar.setMax(progressBarMax);
        progressValue1View.setText("0%");
        final float totalSizeInKb = ((float) contentLength) / 1024;
        if (totalSizeInKb < 1000) {
            displaySize = (((int) (totalSizeInKb * 100)) / 100.0F) + " kb";
        } else {
            displaySize = (((int) (totalSizeInKb / 1024 * 10)) / 10.0F) + " mb";
        }
    }

    @Override
    public void setMessage(String message) {
        // The message is stored statically for view restoration and rendered as HTML.
        progressMessage = message;
        progressMessageView.setText(Html.fromHtml(message));
    }

}

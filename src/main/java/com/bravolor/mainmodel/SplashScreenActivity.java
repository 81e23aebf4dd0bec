/*
 * Prepares the splash screen, then hands off to `homeActivityClass`. It wraps the context in the
 * stored language, starts crash reporting, applies the day or night theme and hosts a retained
 * `SplashScreenFragment` that runs the database load. When loading finishes, the fragment calls
 * `startActivity()` through `ActivityListener`. If the activity is paused at that moment, the
 * hand-off waits until `onResume` sees `SplashScreenFragment.isHandlerRunned`. Notification extras
 * in the launch intent can trigger a browser view, a share menu or the store page first, and they
 * are always forwarded to the home activity.
 */
package com.bravolor.mainmodel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.fb.FirebaseMessagingService;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.LanguageContextWrapper;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.mainmodel.testing.EspressoIdlingResource;
import com.bravolor.model.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends AppCompatActivity implements SplashScreenFragment.ActivityListener {

    //Target Activity
    public Class homeActivityClass = MainActivity.class;
    /**
     * Set by `onPause` and `onResume` and read by `startActivity()`, so the home screen is never
     * launched while the splash is in the background. Being static, it is shared by every instance
     * of this activity.
     */
    static boolean paused;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The manager is initialised before the language is read. The wrapped context must be
        // passed to `super` so that all resources of this activity resolve in that language.
        LanguageManager.init(newBase);
        String lang = LanguageManager.getLanguage(newBase);
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, lang));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EspressoIdlingResource.setIdleState(false);
        try {
            // A failure to start crash reporting is printed and ignored, so the splash still
            // loads.
            Fabric.with(this, new Crashlytics());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        //If Night-Mode is enabled then set the App theme to Night-Theme
        if (Configuration.isNightModeEnabled(getApplicationContext())) {
            Configuration.setTheme(true, this);
        } else {
            Configuration.setTheme(false, this);
        }

        setContentView(R.layout.activity_splashscreen);

        final FrameLayout rootFrameLayout = (FrameLayout) findViewById(R.id.framelayout);

        //get the instance of fragment, if retained. Or create a new fragment
        final Fragment retainedFragment = getSupportFragmentManager().findFragmentByTag("Sd");

        // The fragment keeps its instance across configuration changes, so a recreated activity
        // finds it by tag. It then only re-points `listener`, which otherwise would still
        // reference the destroyed activity.
        if (retainedFragment == null) {
            SplashScreenFragment fragment = SplashScreenFragment.newInstance();
            fragment.listener = this;
            // The tag "Sd" must match the lookup above, or a new fragment would be added on every
            // recreation.
            getSupportFragmentManager().beginTransaction().add(rootFrameLayout.getId(), fragment, "Sd").commit();
        } else {
            ((SplashScreenFragment) retainedFragment).listener = this;
        }

        //handle incoming notification clikcs
        handleIncomingNotificationActions();

        //handle incoming notification data
        handleIncomingNotification();

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        //if handler was runned while screen was paused, so just show home screen now
        if (SplashScreenFragment.isHandlerRunned) {
            Intent intent = new Intent(SplashScreenActivity.this, homeActivityClass);
            //Pass notification data to Home Activity
            if (getIntent().getExtras() != null) {
                // Extras are copied so the home activity receives the same notification payload.
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);

            //close splash
            finish();
        }
    }

    private void handleIncomingNotification() {
    }

    private void handleIncomingNotificationActions() {
        final String TAG = "firebase";
        // The token request is asynchronous and its result is only logged. The extras handling
        // below runs immediately without waiting for it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                Log.d(TAG, "firebase token: " + token);
            }
        });

        // Normal launches have no extras or no `KEY_TYPE`, and they return here with no side
        // action.
        if (getIntent().getExtras() == null) {
            return;
        }

        final Bundle bundle = getIntent().getExtras();

        if (!bundle.containsKey(FirebaseMessagingService.KEY_TYPE)) {
            return;
        }
        final String actionType = bundle.getString(FirebaseMessagingService.KEY_TYPE);
        if (actionType == null) {
            return;
        }

        if (actionType.equals(FirebaseMessagingService.KEY_TYPE_OPEN_APP)) { //then do nothing. App will start normally

        } else if (actionType.equals(FirebaseMessagingService.KEY_TYPE_OPEN_NEW_APP)) { //show url using the default-browser

            if (bundle.containsKey(FirebaseMessagingService.KEY_DATA)) {
                try {
                    // `KEY_DATA` is parsed as a URI and opened with `ACTION_VIEW`. If no app can
                    // handle it, a toast is shown and the splash continues normally.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString(FirebaseMessagingService.KEY_DATA))));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "No application can handle this request.", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        } else if (actionType.equals(FirebaseMessagingService.KEY_TYPE_SHARE_DATA)) {
            //open share menu
            if (bundle.containsKey(FirebaseMessagingService.KEY_DATA)) {
                Helper.shareCleanData(bundle.getString(FirebaseMessagingService.KEY_DATA), this);
            }
        } else if (actionType.equals(FirebaseMessagingService.KEY_TYPE_NEW_UPDATE_AVAILABLE)) {
            //show app page
            try {
                // Opens the store listing built from this app's own package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No application can handle this request.", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }

    }

    /**
     * Callback from the fragment after the load delay. When `paused` is true nothing happens, and
     * `onResume` performs the same hand-off later.
     */
    @Override
    public void startActivity() {
        if (!paused) { //show app only if app is in forground
            Intent intent = new Intent(SplashScreenActivity.this, homeActivityClass);
            //Pass notification data to Home Activity
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);

            //close splash
            finish();
        }
    }


}

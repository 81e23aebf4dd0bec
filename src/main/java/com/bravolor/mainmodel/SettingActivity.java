/*
 * Android settings screen that shows a preference list, runs clear, backup and restore actions,
 * and lets the user pick language, start page and theme options. The nested SettingFragment loads
 * the preference tree, removes entries the build configuration does not support, and routes each
 * click by key to a public method of the host activity. That method shows a confirmation or choice
 * dialog and then does the database or file work on an AsyncTask. The activity and the fragment
 * share state through the static activity and context fields and through the fragment's
 * settingActivity field. Backups are the exported database JSON, written as one gzip-compressed
 * UTF-8 line to a fixed file on external storage and optionally uploaded through DropboxApi;
 * restores read that file, or a file DropboxApi downloads and hands back through
 * onDownloadComplete.
 */
package com.bravolor.mainmodel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.dialogs.TabVisibilityManager;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.fb.AnalyticHelper.ACTION;
import com.bravolor.mainmodel.fb.AnalyticHelper.CATEGORY;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DropboxApi;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.LanguageContextWrapper;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.mainmodel.others.ProgressDialogFragment;
import com.bravolor.model.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements DropboxApi.Callback {

    /**
     * Choices offered by the backup and restore dialogs. The index the user taps is used directly
     * as an ordinal, so FILE must stay first and DROPBOX second to match the order in which the
     * dialog items are added.
     */
    private enum BACKUP_TYPE {
        FILE, DROPBOX, GDRIVE;
    }

    /**
     * Read in onCreate from the system clock setting, and used by updateExportSummary to choose a
     * 12-hour or 24-hour pattern for the backup timestamp.
     */
    public static boolean is24HourFormat;
    /**
     * Static so that the static nested SettingFragment and the anonymous tasks can reach the host;
     * onCreate sets it, and the fragment later replaces it with the host's base context.
     */
    public static Context context;
    /**
     * Static host reference used as the target of permission requests and of runOnUiThread calls
     * made from background tasks.
     */
    public static SettingActivity activity;
    private Toolbar toolbar;
    DropboxApi dropboxApi;

    /**
     * Kept in fields so the choice survives the asynchronous permission round trip;
     * onRequestPermissionsResult reads them to resume the flow the user picked.
     */
    BACKUP_TYPE backupType, restoreType;
    /**
     * Created in onCreate. onResume, revokeDropboxToken, startBackup and tabsVisibility all reach
     * its preferences directly, so it must exist before any of them runs.
     */
    SettingFragment settingFragment;
    /**
     * Anchor view for every Snackbar this screen shows.
     */
    View rootView;

    /**
     * Seeds the primary color preference when none is stored, treating a stored 0 as unset. The
     * default is parsed from the primarycolors array at the index held in the defaultcolorindex
     * resource. For example, index 2 with a three-entry array stores the third color, while index
     * 3 is outside the array, so dark gray is stored instead.
     */
    private void fixColorPicker() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        String colorKey = getResources().getString(R.string.key_primary_color);
        int primaryColor = prefs.getInt(colorKey, 0);
        if (primaryColor == 0) {
            int primaryColorDefaultIndex = Integer.parseInt(getResources().getString(R.string.defaultcolorindex));
            String[] primaryColors = this.getResources().getStringArray(R.array.primarycolors);
            int primaryColorValue = Color.DKGRAY;
            try {
                primaryColorValue = Color.parseColor(primaryColors[primaryColorDefaultIndex]);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // apply writes the new color to memory at once and saves it to disk in the background,
            // so later reads in this process already see it.
            editor.putInt(colorKey, primaryColorValue);
            editor.apply();
        }
    }

    /**
     * Starts a restore of type restoreType once storage permission is settled. For Dropbox,
     * DropboxApi fetches the backup and hands the file back through onDownloadComplete. For a
     * local file, the null argument tells startRestore to use the default backup path. Any other
     * value does nothing.
     */
    private void initRestoreProcess () {
        if (restoreType == BACKUP_TYPE.DROPBOX) {
            dropboxApi.init(DropboxApi.ACTION.RESTORE);
        } else if (restoreType == BACKUP_TYPE.FILE) {
            startRestore(null);
        }
    }

    /**
     * Shown when a storage request is denied but the system still permits a rationale. The
     * positive button only closes the dialog. The negative button repeats the request with the
     * same code, so the answer reaches the same case in onRequestPermissionsResult.
     */
    private void showExplanation(final String permission, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.preference_backup_permission_explanation_title)
            .setMessage(R.string.preference_backup_permission_explanation_message)
            .setPositiveButton(R.string.preference_backup_permission_explanation_iam_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            })
            .setNegativeButton(R.string.preference_backup_permission_explanation_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            });
        builder.create().show();
    }

    /**
     * Shown when the denial is final because the system no longer offers a rationale; it only
     * informs the user and takes no further action.
     */
    private void showPermissionErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.preference_backup_permission_error_title)
            .setMessage(R.string.preference_backup_permission_error_message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        builder.create().show();
    }

    /**
     * Builds the about text as HTML: the app name in bold, a version line, then the about string
     * resource, and shows it in a dialog with clickable links.
     */
    public void about() {
        String aboutString = "<b>" + context.getString(R.string.app_name) + "</b>" +
            "<br/>Version %s<br/><br/>";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Replaces the %s with versionName followed by versionCode in parentheses, for example
            // "2.1(21)".
            aboutString = String.format(aboutString, pInfo.versionName + "(" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aboutString += getApplicationContext().getResources().getString(R.string.about);

        Spannable spannableContent = new SpannableString(aboutString);

        Linkify.addLinks(spannableContent, Linkify.ALL);
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(Html.fromHtml(aboutString)).create();
        // The movement method is set only after show, because the dialog creates its message
        // TextView when it is shown. It makes the anchors produced by Html.fromHtml respond to
        // taps.
        alert.show();
        if (alert.findViewById(android.R.id.message) != null) {
            ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }

        AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.ABOUT, context);
    }


    /**
     * Runs before onCreate. It wraps the base context with the saved language, so every resource
     * lookup in this activity, including dialog and preference text, resolves in that language.
     * LanguageManager is initialized before the language is read from it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        LanguageManager.init(base);
        String language = LanguageManager.getLanguage(base);
        Log.v("jordan", "jordan: attachBaseContext: language: " + language);
        super.attachBaseContext(LanguageContextWrapper.wrap(base, language));
    }



    /**
     * Lets the user choose a backup destination. The Dropbox item is added only when Configuration
     * allows Dropbox backups, so when they are off the list holds just the file item at index 0.
     */
    public void backup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.preference_backup_dialog_title);
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.preference_backup_dialog_items_file));
        if (Configuration.isSupportDropboxBackup(this)) {
            items.add(getString(R.string.preference_backup_dialog_items_dropbox));
        }

        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index doubles as the enum ordinal: 0 gives FILE and 1 gives DROPBOX.
                backupType = BACKUP_TYPE.values()[which];

                if (backupType == BACKUP_TYPE.DROPBOX) {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.BACKUP_DROPBOX, context);
                } else {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.BACKUP_FILE, context);
                }

                // Check permission first on API 23 and above
                boolean check = true;
                // Below API 23 storage permission is granted at install time, so the check is
                // skipped and the backup starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        check = false;
                        // Code 1990 marks this as a backup request. startBackup is then deferred
                        // to onRequestPermissionsResult, which reads the saved backupType.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1990);
                    }
                }
                if (check)
                    startBackup(backupType);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for confirmation, then clears bookmark items on a background thread and reports the
     * outcome in a Snackbar. Success also logs an analytics event and records the change in the
     * key_up_book_itm flag.
     */
    public void clearBookmarkItems() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The helper is created on the UI thread, but its clear call runs in
                        // doInBackground, off the UI thread.
                        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>() {
                            // Written in doInBackground and read in onPostExecute. AsyncTask
                            // guarantees the background write is visible when onPostExecute runs
                            // on the UI thread.
                            long retVal;

                            @Override
                            protected String doInBackground(String... params) {
                                retVal = databaseHelper.clearBookmarkItems();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                int messageId = R.string.preference_text_clear_alert_result_unsuccess;
                                // Any result of 0 or more counts as success; -1 keeps the failure
                                // message. On success the key_up_book_itm flag is set to true in
                                // default preferences, recording that bookmark items changed while
                                // this screen was open.
                                if (retVal > -1) {
                                    messageId = R.string.preference_text_clear_bookmark_item_alert_result_success;
                                    setContentUpdate("key_up_book_itm", true);
                                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.CLEAR_BOOKMARK_ITEM, context);
                                }
                                // The close action's handler is empty because tapping a Snackbar
                                // action dismisses the bar on its own, so the button only closes
                                // it.
                                Snackbar.make(rootView, messageId, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            }
                        }.execute("");

                        break;

                    // Nothing to undo; the dialog closes by itself after either button.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_text_clear_bookmark_item_alert_text)
            .setPositiveButton(android.R.string.yes, dialogClickListener)
            .setNegativeButton(android.R.string.no, dialogClickListener)
            .show();
    }

    /**
     * Same confirm-then-clear flow as clearBookmarkItems, applied to whole bookmarks. A successful
     * result is recorded under key_up_book.
     */
    public void clearBookmarks() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>() {

                            long retVal;

                            @Override
                            protected String doInBackground(String... params) {
                                retVal = databaseHelper.clearBookmarks();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                int messageId = R.string.preference_text_clear_alert_result_unsuccess;
                                // A result of -1 means the clear failed; 0 or more means success,
                                // which is logged and flagged.
                                if (retVal > -1) {
                                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.CLEAR_BOOKMARK, context);
                                    messageId = R.string.preference_text_clear_bookmark_alert_result_success;
                                    setContentUpdate("key_up_book", true);
                                }
                                Snackbar.make(rootView, messageId, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_text_clear_bookmark_alert_text).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    /**
     * Same confirm-then-clear flow, applied to favorites. A successful result is recorded under
     * key_up_fav.
     */
    public void clearFavorite() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>() {

                            long retVal;

                            @Override
                            protected String doInBackground(String... params) {
                                retVal = databaseHelper.clearFavorities();
                                // Also clears the favorite list position kept by Configuration, in
                                // the same background step as the database clear.
                                Configuration.clearFavoriteListPosition(context);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                int messageId = R.string.preference_text_clear_alert_result_unsuccess;
                                // Only a result of 0 or more switches to the success message and
                                // sets the favorite flag.
                                if (retVal > -1) {
                                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.CLEAR_FAVORITE, context);
                                    messageId = R.string.preference_text_clear_favorite_alert_result_success;
                                    setContentUpdate("key_up_fav", true);
                                }
                                Snackbar.make(rootView, messageId, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_text_clear_favorite_alert_text).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    /**
     * Same confirm-then-clear flow, applied to history. A successful result is recorded under
     * key_up_his.
     */
    public void clearHistory() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>() {

                            long retVal;

                            @Override
                            protected String doInBackground(String... params) {
                                retVal = databaseHelper.clearHistory();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                int messageId = R.string.preference_text_clear_alert_result_unsuccess;
                                // Only a result of 0 or more switches to the success message and
                                // sets the history flag.
                                if (retVal > -1) {
                                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.CLEAR_HISTORY, context);
                                    messageId = R.string.preference_text_clear_history_alert_result_success;
                                    setContentUpdate("key_up_his", true);
                                }
                                Snackbar.make(rootView, messageId, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_text_clear_history_alert_text).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    /**
     * Same confirm-then-clear flow, applied to notes. A successful result is recorded under
     * key_up_note.
     */
    public void clearNote() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>() {

                            long retVal;

                            @Override
                            protected String doInBackground(String... params) {
                                retVal = databaseHelper.clearNotes();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                int messageId = R.string.preference_text_clear_alert_result_unsuccess;
                                // Only a result of 0 or more switches to the success message and
                                // sets the note flag.
                                if (retVal > -1) {
                                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.CLEAR_NOTE, context);
                                    messageId = R.string.preference_text_clear_note_alert_result_success;
                                    setContentUpdate("key_up_note", true);
                                }
                                Snackbar.make(rootView, messageId, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            }
                        }.execute("");

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preference_text_clear_note_alert_text).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    /**
     * Shows the credits resource as HTML in a dialog. The event is logged before the dialog opens,
     * and links become tappable once it is shown.
     */
    public void credits() {
        AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.CREDITS, context);
        String title = getApplicationContext().getResources().getString(R.string.credits);
        Spannable spannableContent = new SpannableString(title);
        Linkify.addLinks(spannableContent, Linkify.ALL);
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(Html.fromHtml(title)).create();
        alert.show();
        if (alert.findViewById(android.R.id.message) != null) {
            ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView, so the layout inflates with the night or day
        // theme.
        super.onCreate(savedInstanceState);
        if (Configuration.isNightModeEnabled(getApplicationContext()))
            Configuration.setTheme(true, SettingActivity.this);
        else
            Configuration.setTheme(false, SettingActivity.this);
        setContentView(R.layout.activity_setting);
        rootView = findViewById(R.id.root_view);

        // Captured once per creation; a change to the clock setting is picked up only when the
        // screen is recreated.
        is24HourFormat = android.text.format.DateFormat.is24HourFormat(this);
        // The static fields are set before the fragment is created, because the fragment's
        // onCreate and its background task read them.
        activity = this;
        context = this;
        toolbar = findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All content-change flags start out false each time this screen is created. The clear
        // actions set them to true once their clear has run and succeeded.
        setContentUpdate("key_up_book", false);
        setContentUpdate("key_up_book_itm", false);
        setContentUpdate("key_up_fav", false);
        setContentUpdate("key_up_note", false);
        setContentUpdate("key_up_his", false);

        // View adjustment
        int primaryColor = Configuration.getPrimaryColor(this);
        // The toolbar follows the stored primary color. The status bar takes the dark variant only
        // from Lollipop on, where setStatusBarColor exists. It also needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared to have any
        // effect.
        toolbar.setBackgroundColor(primaryColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(Configuration.getPrimaryDarkColor(this));
        }

        // Runs before the fragment is attached, so the preference screen is built with a color
        // value already stored.
        fixColorPicker();
        settingFragment = SettingFragment.newInstance();
        // newInstance takes no arguments, so the host reference is injected here. The fragment's
        // own onCreate sets it again only on Jelly Bean and below.
        settingFragment.settingActivity = this;
        // Uses the framework fragment manager because this PreferenceFragment is
        // androidx.preference's framework-fragment variant. replace keeps a single settings
        // fragment in content_frame.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, settingFragment).commit();

        // Dropbox
        DropboxApi.activity = this;
        // DropboxApi holds its host and callback in static fields. Registering this activity as
        // the callback is what routes a downloaded restore file to onDownloadComplete.
        DropboxApi.mCallback = this;
        dropboxApi = new DropboxApi();

    }

    @Override
    public void onDownloadComplete (File file) {
        startRestore(file);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Resumes whichever flow asked for storage access. An empty grantResults, which happens when
     * the request is interrupted, is treated as a denial. On denial,
     * shouldShowRequestPermissionRationale chooses between offering a retry, when the permission
     * can still be requested, and showing a final error.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 1989 is sent by restore, so a grant continues with initRestoreProcess and the saved
            // restoreType.
            case 1989: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initRestoreProcess();
                } else {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale) {
                        showExplanation(permissions[0], requestCode);
                    } else {
                        showPermissionErrorMessage();
                    }
                }
                return;
            }
            // 1990 is sent by backup, so a grant continues with startBackup and the saved
            // backupType.
            case 1990: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBackup(backupType);
                } else {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale) {
                        showExplanation(permissions[0], requestCode);
                    } else {
                        showPermissionErrorMessage();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        // The Dropbox helper's resume hook runs first, and the link-state preference is then
        // refreshed, so the unlink item matches the token state each time the screen returns to
        // the foreground.
        dropboxApi.onResume();
        settingFragment.UpdateDropboxLinkStatePreference();

        super.onResume();
    }

    /**
     * Mirrors backup, with the same item list and the same index-to-ordinal mapping, but it
     * requests permission with code 1989 and continues into the restore path.
     */
    public void restore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.preference_restore_dialog_title);
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.preference_backup_dialog_items_file));

        if (Configuration.isSupportDropboxBackup(this)) {
            items.add(getString(R.string.preference_backup_dialog_items_dropbox));
        }

        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                restoreType = BACKUP_TYPE.values()[which];
                if (restoreType == BACKUP_TYPE.DROPBOX) {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_DROPBOX, context);
                } else {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_FILE, context);
                }
                // Check permission first on API 23 and above
                boolean check = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        check = false;
                        // On denial or a later grant, 1989 routes the answer to the restore case
                        // of onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1989);
                    }
                }
                if (check)
                    initRestoreProcess();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Revokes the Dropbox token and immediately shows the unlink item as unlinked and disabled,
     * without waiting for the next onResume refresh.
     */
    public void revokeDropboxToken() {
        dropboxApi.revokeToken();
        settingFragment.dropboxUnlinkPreference.setSummary(R.string.preference_dropbox_state_unlinked);
        settingFragment.dropboxUnlinkPreference.setEnabled(false);
    }

    /**
     * Preference screen for the activity. It builds the tree from R.xml.prefs_new, fills
     * summaries, removes unsupported items and forwards clicks to settingActivity. It also listens
     * for preference changes between onResume and onPause.
     */
    public static class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Host that receives forwarded clicks. Every forward checks it for null first.
         */
        SettingActivity settingActivity;
        /**
         * Its title and summary describe the last backup file; updateExportSummary and the backup
         * tasks set them.
         */
        Preference backupPreference;
        /**
         * Enabled only while a Dropbox token exists; UpdateDropboxLinkStatePreference and
         * revokeDropboxToken keep it in sync.
         */
        Preference dropboxUnlinkPreference;

        /**
         * Builds the start-page list from two parallel lists, titles and values, added in pairs.
         * Search and apps are always offered; each other page is offered only when
         * Configuration.getPageVisibility reports it visible for the id stored as its value. Runs
         * from onCreate, and again from the tab-visibility dialog's save callback, so the list
         * follows the new visibility.
         */
        private void initDefaultStartupPagePreference() {
            ListPreference defaultStartupPage = (ListPreference) findPreference(getString(R.string.key_startup_page));
            List<String> entries = new ArrayList<String>();
            List<String> entryValues = new ArrayList<String>();
            if (Configuration.getPageVisibility(context, 9)) {
                entries.add(getString(R.string.nav_home_title));
                entryValues.add("9");
            }
            entries.add(getString(R.string.nav_search_title));
            entryValues.add("1");
            if (Configuration.getPageVisibility(context, 3)) {
                entries.add(getString(R.string.nav_favorite_title));
                entryValues.add("3");
            }
            if (Configuration.getPageVisibility(context, 5)) {
                entries.add(getString(R.string.nav_bookmark_title));
                entryValues.add("5");
            }
            if (Configuration.getPageVisibility(context, 8)) {
                entries.add(getString(R.string.nav_note_title));
                entryValues.add("8");
            }
            if (Configuration.getPageVisibility(context, 2)) {
                entries.add(getString(R.string.nav_history_title));
                entryValues.add("2");
            }
            if (Configuration.getPageVisibility(context, 10)) {
                entries.add(getString(R.string.nav_training_title));
                entryValues.add("10");
            }
            if (Configuration.getPageVisibility(context, 12)) {
                entries.add(getString(R.string.nav_quiz_title));
                entryValues.add("12");
            }
            if (Configuration.getPageVisibility(context, 11)) {
                entries.add(getString(R.string.nav_reminder_title));
                entryValues.add("11");
            }
            entries.add(getString(R.string.nav_apps_title));
            entryValues.add("7");
            // Copies the lists into the arrays ListPreference needs. Index i of both arrays
            // belongs to the same page.
            String[] entryStrings = new String[entries.size()];
            String[] entryValueStrings = new String[entryValues.size()];
            for (int i = 0; i < entries.size(); i++) {
                entryStrings[i] = entries.get(i);
            }
            for (int i = 0; i < entryValues.size(); i++) {
                entryValueStrings[i] = entryValues.get(i);
            }
            if (entryStrings.length == entryValueStrings.length) {
                defaultStartupPage.setEntries(entryStrings);
                defaultStartupPage.setEntryValues(entryValueStrings);
                // The selection comes from Configuration, not from the stored preference value. If
                // that page is hidden and so missing from the entries, getEntry finds no match and
                // the summary is left empty.
                defaultStartupPage.setDefaultValue("" + Configuration.getDefaultStartPage(context));
                defaultStartupPage.setValue("" + Configuration.getDefaultStartPage(context));
                defaultStartupPage.setSummary(defaultStartupPage.getEntry());
            }
            // Attached again on each rebuild, replacing the previous listener rather than adding a
            // second one.
            defaultStartupPage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Falls back to "9", the value paired with the home title above, when newValue
                    // is null or not numeric.
                    int value = 9;
                    try {
                        value = Integer.valueOf((String) newValue);
                    } catch (Exception e) {}
                    Configuration.setDefaultStartPage(context, value);
                    // Returning true also lets the ListPreference store the new value itself.
                    return true;
                }
            });
        }

        /**
         * Fills the language picker from LanguageManager and adds a final item that opens the
         * translation site instead of switching language.
         */
        private void initLanguagePreference() {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.key_language));
            // With no languages available, the picker is removed from category_1 and nothing else
            // is set up.
            if (LanguageManager.getLanguages().size() == 0) {
                PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("category_1");
                preferenceCategory.removePreference(listPreference);
                return;
            }
            // One extra slot is reserved for the translation-help item. For example, three
            // languages give arrays of length 4, with index 3 holding the help title and the value
            // "-1".
            String entries[] = new String[LanguageManager.getLanguages().size() + 1];
            String entryValues[] = new String[LanguageManager.getLanguages().size() + 1];
            for (int i = 0; i < LanguageManager.getLanguages().size(); i++) {
                LanguageManager.Language item = LanguageManager.getLanguages().get(i);
                entries[i] = item.title;
                entryValues[i] = item.id;
            }
            entries[entries.length - 1] = getString(R.string.preference_translation_help);
            entryValues[entryValues.length - 1] = "-1";
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            String currentLanguage = LanguageManager.getLanguage(context);
            // The value and summary are set only when the current language id is in the list;
            // otherwise the picker shows no selection.
            if (LanguageManager.getLanguages().contains(new LanguageManager.Language(currentLanguage))) {
                listPreference.setValue(currentLanguage);
                int index = LanguageManager.getLanguages().indexOf(new LanguageManager.Language(currentLanguage));
                listPreference.setSummary(LanguageManager.getLanguages().get(index).title);
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = String.valueOf(newValue);
                    // "-1" opens the translation site, and returning false stops the list from
                    // storing that value.
                    if (value.equals("-1")) {
                        openTranslationSite();
                        return false;
                    } else {
                        // The new language takes effect through recreate, which runs
                        // attachBaseContext again with the saved language. setActivityRecreate
                        // also records, through Configuration, that a recreate was requested.
                        LanguageManager.setLanguage(context, value);
                        Configuration.setActivityRecreate(activity, true);
                        settingActivity.recreate();
                        return true;
                    }
                }
            });
        }

        /**
         * Walks the preference tree depth-first: groups recurse into their children, and leaves
         * receive their summary from updatePrefSummary.
         */
        private void initSummary(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) p;
                for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                    initSummary(pGrp.getPreference(i));
                }
            } else {
                updatePrefSummary(p);
            }
        }

        /**
         * Shows "Version name(code)" as the summary. Nothing happens if the key is missing from
         * the screen, and the error is only logged if the package lookup fails.
         */
        private void initVersionPreference() {
            PreferenceScreen versionPreference = (PreferenceScreen) findPreference(getString(R.string.key_version));
            if (versionPreference != null) {
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    versionPreference.setSummary("Version " + pInfo.versionName + "(" + pInfo.versionCode + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

        public static SettingFragment newInstance() {
            return new SettingFragment();
        }

        /**
         * Left empty; the preference tree is loaded in onCreate through addPreferencesFromResource
         * instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        /**
         * Opens the translation site with a plain ACTION_VIEW intent, so whichever app handles web
         * addresses shows it.
         */
        private void openTranslationSite() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.appmaker.example"));
            startActivity(browserIntent);
        }

        /**
         * Sets a summary that reflects the current value. A null argument passes through
         * untouched, because every instanceof check is false for null.
         */
        private void updatePrefSummary(Preference p) {
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                // A list shows the title of its selected entry, or nothing when the stored value
                // matches no entry.
                p.setSummary(listPref.getEntry());
            }
            if (p instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;
                // Titles containing "assword" show a fixed mask instead of the stored text.
                if (p.getTitle().toString().contains("assword")) {
                    p.setSummary("******");
                } else {
                    p.setSummary(editTextPref.getText());
                }
            }
            if (p instanceof MultiSelectListPreference) {
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) p;
                Set<String> set = multiSelectListPreference.getValues();
                List<String> list = new ArrayList<>();
                for (String s : set) list.add(s);
                String summary = "";
                // Entries are joined in entryValues order, not selection order. For example, with
                // values a, b, c, titles A, B, C and selection {c, a}, the summary is "A;\nC".
                for (int i = 0; i < multiSelectListPreference.getEntryValues().length; i ++) {
                    if (list.contains(multiSelectListPreference.getEntryValues()[i]))
                        summary += (summary.equals("") ? "" : ";\n") + multiSelectListPreference.getEntries()[i];
                }
                // An empty selection shows the "do nothing" text rather than a blank summary.
                if (summary.isEmpty())
                    summary = getActivity().getResources().getString(R.string.preference_volume_buttons_do_nothing);
                multiSelectListPreference.setSummary(summary);
            }
        }

        /**
         * Tints with the primary color the icons of preferences that sit directly inside top-level
         * categories; deeper preferences are not visited. SRC_ATOP keeps each icon's shape and
         * alpha and replaces its color.
         */
        private void updatePreferenceIconsColor() {
            int primaryColor = Configuration.getPrimaryColor(getActivity());
            for (int i=0; i<getPreferenceScreen().getPreferenceCount(); i++) {
                Preference preference = getPreferenceScreen().getPreference(i);
                if ( preference != null && preference instanceof PreferenceCategory) {
                    PreferenceCategory cat = (PreferenceCategory) preference;
                    for (int j=0; j<cat.getPreferenceCount(); j++) {
                        if (cat.getPreference(j).getIcon() != null) {
                            cat.getPreference(j).getIcon().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
        }

        /**
         * Marks the unlink item as linked and enabled when DropboxApi reports a token, and as
         * unlinked and disabled otherwise, so it can be tapped only while linked.
         */
        public void UpdateDropboxLinkStatePreference() {
            if (DropboxApi.tokenExists()) {
                dropboxUnlinkPreference.setSummary(R.string.preference_dropbox_state_linked);
                dropboxUnlinkPreference.setEnabled(true);
            } else {
                dropboxUnlinkPreference.setSummary(R.string.preference_dropbox_state_unlinked);
                dropboxUnlinkPreference.setEnabled(false);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On Jelly Bean and older, the static host fields and the DropboxApi wiring are
            // assigned again from the attached activity.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                activity = (SettingActivity) getActivity();
                context = getActivity();
                settingActivity = (SettingActivity) getActivity();
                DropboxApi.activity = (AppCompatActivity) getActivity();
                DropboxApi.mCallback = (DropboxApi.Callback) getActivity();
            }

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.prefs_new);
            // With readAgain false, the XML defaults are written only if they have never been
            // applied before, so values the user already changed are kept.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_new, false);

            // Summaries are filled before the pruning below, so preferences that are removed
            // afterwards are also visited.
            initSummary(getPreferenceScreen());
            // From here on, context is the host's base context, which keeps the language wrapping
            // applied in attachBaseContext.
            context = getActivity().getBaseContext();
            Resources resources = context.getResources();
            backupPreference = findPreference(resources.getString(R.string.key_backup));
            Preference restorePreference = findPreference(resources.getString(R.string.key_restore));
            dropboxUnlinkPreference = findPreference(resources.getString(R.string.key_dropbox_unlink));
            ListPreference posType = (ListPreference) findPreference(resources.getString(R.string.key_desc_pos_type));
            // Changing the description position does not refresh this screen; it only records
            // through Configuration that a recreate is wanted.
            if (posType != null) {
                posType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Configuration.setActivityRecreate(SettingActivity.activity, true);
                        return true;
                    }
                });
            }

            initDefaultStartupPagePreference();
            initLanguagePreference();
            initVersionPreference();
            UpdateDropboxLinkStatePreference();

            // The recent-searches switch is removed from category_1 when Configuration does not
            // support recent searches.
            if (!Configuration.isSupportRecentSearches(context)) {
                Preference recentSearches = getPreferenceManager().findPreference(resources.getString(R.string.key_recent_searches));
                PreferenceCategory category = (PreferenceCategory) findPreference("category_1");
                category.removePreference(recentSearches);
            }

            // The two bookmark clear items are removed when the page with id 5 is hidden, the same
            // id the startup list uses for the bookmark entry.
            if (!Configuration.getPageVisibility(context, 5)) {
                Preference bookmarkClear = getPreferenceManager().findPreference(resources.getString(R.string.key_bookmarks_clear));
                Preference bookmarkItemsClear = getPreferenceManager().findPreference(resources.getString(R.string.key_bookmark_items_clear));
                PreferenceCategory category =  (PreferenceCategory) findPreference("category_2");
                category.removePreference(bookmarkClear);
                category.removePreference(bookmarkItemsClear);
            }
            // Each remaining clear item is removed when its page is hidden, using the same ids as
            // the startup list: 3 favorites, 8 notes, 2 history.
            if (!Configuration.getPageVisibility(context, 3)) {
                Preference favoriteClear = getPreferenceManager().findPreference(resources.getString(R.string.key_favorite_list_clear));
                PreferenceCategory category =  (PreferenceCategory) findPreference("category_2");
                category.removePreference(favoriteClear);
            }
            if (!Configuration.getPageVisibility(context, 8)) {
                Preference noteClear = getPreferenceManager().findPreference(resources.getString(R.string.key_note_clear));
                PreferenceCategory category =  (PreferenceCategory) findPreference("category_2");
                category.removePreference(noteClear);
            }
            if (!Configuration.getPageVisibility(context, 2)) {
                Preference historyClear = getPreferenceManager().findPreference(resources.getString(R.string.key_history_clear));
                PreferenceCategory category =  (PreferenceCategory) findPreference("category_2");
                category.removePreference(historyClear);
            }
            // Removes the whole category_2 when Configuration does not support it. This runs after
            // the per-item removals above, which still need the category in the tree.
            if (!Configuration.isSupportHistoryCategoryV2(context)) {
                PreferenceScreen screen = (PreferenceScreen) findPreference("main_preference_screen");
                screen.removePreference((PreferenceCategory) findPreference("category_2"));
            }

            // Without Dropbox support the unlink item is removed. The field still points at the
            // detached preference, so the later state updates change a preference that is no
            // longer on screen.
            if (!Configuration.isSupportDropboxBackup(context)) {
                Preference dropboxUnlink = getPreferenceManager().findPreference(resources.getString(R.string.key_dropbox_unlink));
                PreferenceCategory category = (PreferenceCategory) findPreference("category_backup");
                category.removePreference(dropboxUnlink);
            }

            // Without backup support the whole backup category goes; otherwise the existing backup
            // file is read in the background to describe it.
            if (!Configuration.isSupportBackup(context)) {
                PreferenceCategory category = (PreferenceCategory) findPreference("category_backup");
                PreferenceScreen screen = (PreferenceScreen) findPreference("main_preference_screen");
                screen.removePreference(category);
            }
            else {
                new AsyncTask<String, String, Integer>() {

                    @Override
                    protected Integer doInBackground(String... params) {

                        // The same path that startBackup writes and that startRestore reads by
                        // default.
                        String path = Configuration.BACKUP_FILE + File.separator + context.getPackageName() + ".backup";
                        final File backupFile = new File(Environment.getExternalStorageDirectory(), path);

                        try (FileInputStream fileStream = new FileInputStream(backupFile)) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new BufferedInputStream(fileStream))));
                            // Only the first line is read, because backups are written as a single
                            // JSONObject.toString(), which escapes line breaks and so contains
                            // none.
                            String exportString = reader.readLine();
                            reader.close();

                            final JSONObject object = new JSONObject(exportString);

                            if (object.has("version")) {
                                int backupVersion = object.getInt("version");
                                // The file's version is stored through Configuration before the
                                // summary is built.
                                Configuration.setExportVersion(context, backupVersion);
                            }

                            // Preference updates are posted to the UI thread, because
                            // doInBackground runs on a worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateExportSummary(object, backupFile.getAbsolutePath(), false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (final IOException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backupPreference.setTitle(Html.fromHtml(context.getResources().getString(R.string.preference_backup_not_available)));
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The result is not used by anything.
                        return null;
                    }
                }.execute("");
            }
        }

        @Override
        public void onPause() {
            // Pairs with the registration in onResume, so changes made while the screen is paused
            // never reach onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Compares the clicked key with each resource key in turn, and the first match wins.
            // Each branch does nothing when settingActivity is null.
            Resources resources = context.getResources();
            String key = preference.getKey();
            if (key.contentEquals(resources.getString(R.string.key_history_clear))) {
                if (settingActivity != null)
                    settingActivity.clearHistory();
            } else if (preference.getKey().contentEquals(resources.getString(R.string.key_favorite_list_clear))) {
                if (settingActivity != null)
                    settingActivity.clearFavorite();
            } else if (key.contentEquals(resources.getString(R.string.key_note_clear))) {
                if (settingActivity != null)
                    settingActivity.clearNote();
            } else if (key.contentEquals(resources.getString(R.string.key_bookmark_items_clear))) {
                if (settingActivity != null)
                    settingActivity.clearBookmarkItems();
            } else if (key.contentEquals(resources.getString(R.string.key_bookmarks_clear))) {
                if (settingActivity != null)
                    settingActivity.clearBookmarks();
            } else if (key.contentEquals(resources.getString(R.string.key_contact))) {
                if (settingActivity != null)
                    Helper.contact(settingActivity, "Settings");
            } else if (key.contentEquals(resources.getString(R.string.key_about))) {
                if (settingActivity != null)
                    settingActivity.about();
            } else if (key.contentEquals(resources.getString(R.string.key_privacy_policy))) {
                if (settingActivity != null)
                    settingActivity.showPrivacyPolicyDialog();
            } else if (key.contentEquals(resources.getString(R.string.key_credits))) {
                if (settingActivity != null)
                    settingActivity.credits();
            } else if (key.contentEquals(resources.getString(R.string.key_rate))) {
                if (settingActivity != null) {
                    Helper.rateApp(settingActivity);
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RATE, context);
                }
            } else if (key.contentEquals(resources.getString(R.string.key_backup))) {
                if (settingActivity != null)
                    settingActivity.backup();
            } else if (key.contentEquals(resources.getString(R.string.key_restore))) {
                if (settingActivity != null)
                    settingActivity.restore();
            } else if (key.contentEquals(resources.getString(R.string.key_dropbox_unlink))) {
                if (settingActivity != null) {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.REVOKE, context);
                    settingActivity.revokeDropboxToken();
                }
            } else if (key.contentEquals(resources.getString(R.string.key_tab_visibility))) {
                if (settingActivity != null) {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.TAB_VISIBILITY, context);
                    settingActivity.tabsVisibility();
                }
            } else if (key.contentEquals(resources.getString(R.string.key_night_mode))) {
                // Night mode changes are handled in onSharedPreferenceChanged
            }
            // super always runs, so the library's own handling of the clicked preference still
            // happens after any forwarded action.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onResume() {
            // Registered on the screen's shared preferences, the same default file that
            // setContentUpdate writes, so the clear actions' flag writes also trigger
            // onSharedPreferenceChanged.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Reacts to one changed key. Some keys act at once, others record through
            // Configuration that other screens should recreate, and every key refreshes its own
            // summary.
            Resources resources = settingActivity.getResources();

            if (key.contentEquals(settingActivity.getResources().getString(R.string.key_night_mode))) {
                // Records the night-mode change, then recreates the screen so onCreate applies the
                // matching theme.
                Configuration.setNightModeChanged(true, settingActivity);
                if (Configuration.isNightModeEnabled(settingActivity)) {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.NIGHT_MODE_ENABLED, context);
                } else {
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.NIGHT_MODE_DISABLED, context);
                }
                settingActivity.recreate();
            }
            if (key.contentEquals(resources.getString(R.string.key_recent_searches))) {
                // Resets Configuration's recent-searches state and flags a recreate.
                Configuration.resetRecentSearchesStatus();
                Configuration.setActivityRecreate(activity, true);
            }
            if (key.contentEquals(resources.getString(R.string.key_show_pages_on_navbar))) {
                Configuration.setActivityRecreate(activity, true);
            }
            if (key.contentEquals(resources.getString(R.string.key_search_in_clipboard))) {
                Configuration.setActivityRecreate(activity, true);
            }
            if (key.contentEquals(resources.getString(R.string.key_show_tab))) {
                Configuration.setActivityRecreate(activity, true);
            }
            // A literal key; this branch runs only if it equals the value of the key_primary_color
            // resource used in fixColorPicker.
            if (key.contentEquals("key_primary_color")) {
                if (settingActivity != null) {
                    // setBackground exists only from Jelly Bean on, so older systems use
                    // setBackgroundDrawable. Black is used if no color is stored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        settingActivity.toolbar.setBackgroundDrawable(new ColorDrawable(sharedPreferences.getInt(key, Color.BLACK)));
                    else
                        settingActivity.toolbar.setBackground(new ColorDrawable(sharedPreferences.getInt(key, Color.BLACK)));
                }
                // Resets Configuration's last-color fields to -1 before the dark color is
                // requested for the status bar.
                Configuration.lastPrimaryColor = -1;
                Configuration.lastPrimaryDarkColor = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (settingActivity != null)
                        settingActivity.getWindow().setStatusBarColor(Configuration.getPrimaryDarkColor(settingActivity));
                }
                Configuration.setActivityRecreate(activity, true);
            }
            // Every change, including the key_up_* flags, marks shared data as changed. Keys that
            // have no preference on screen, such as those flags, give a null from findPreference,
            // and updatePrefSummary ignores null.
            Configuration.setSharedDataChanged(activity, true);
            updatePrefSummary(findPreference(key));
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Only when Configuration reports a test run are the list's scrollbars hidden.
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            if (lv != null) {
                if (Configuration.isRunningTest()) {
                    lv.setVerticalScrollBarEnabled(false);
                    lv.setHorizontalScrollBarEnabled(false);
                }
            }
        }

        /**
         * Builds the backup preference summary as HTML, then chooses its title. With isBackedUp
         * true the plain backup title is always used; otherwise the title depends on whether the
         * database matches the file. The removals below mutate the object passed in, so callers
         * must not need its version or timestamp afterwards.
         */
        public void updateExportSummary (JSONObject object, String filePath, boolean isBackedUp) throws JSONException {
            String summary = "";
            int version = 0;

            if (object.has("version")) {
                version = object.getInt("version");
                // The stored version is divided by ten for display; for example, 23 is shown as
                // 2.3.
                summary += context.getResources().getString(R.string.preference_backup_version) + version / 10f;
            }

            if (object.has("timestamp")) {
                long timestamp = object.getLong("timestamp");
                Date date = new Date(timestamp);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // For example, a timestamp on 5 March at 14:30 prints "05 march 02:30 pm" in
                // 12-hour mode and "05 march 14:30" in 24-hour mode, since the result is
                // lowercased.
                String pattern = "dd MMMM hh:mm a";
                if (is24HourFormat)
                    pattern = "dd MMMM HH:mm";
                DateFormat dateFormat = new SimpleDateFormat(pattern);
                summary += "<br/>" + context.getResources().getString(R.string.preference_backup_last_backup) + dateFormat.format(calendar.getTime()).toLowerCase();
            }

            String firstLine = "";
            // Counts are joined with ", " for each array present in the file, in the order
            // favorites, notes, history, bookmarks. For example, 3 favorites and 0 notes give the
            // two labels followed by 3 and 0.
            if (object.has("favority")) {
                JSONArray array = object.getJSONArray("favority");
                firstLine += context.getResources().getString(R.string.preference_backup_favorities) + array.length();
            }
            if (object.has("note")) {
                JSONArray array = object.getJSONArray("note");
                firstLine += (firstLine.isEmpty() ? "" : ", ") + context.getResources().getString(R.string.preference_backup_notes) + array.length();
            }
            if (object.has("history")) {
                JSONArray array = object.getJSONArray("history");
                firstLine += (firstLine.isEmpty() ? "" : ", ") + context.getResources().getString(R.string.preference_backup_history_list) + array.length();
            }
            if (object.has("bookmark")) {
                JSONArray array = object.getJSONArray("bookmark");
                firstLine += (firstLine.isEmpty() ? "" : ", ") + context.getResources().getString(R.string.preference_backup_bookmarks) + array.length();
            }
            // The counts line is added only when at least one of those arrays exists.
            summary += firstLine.isEmpty() ? "" : "<br/>" + firstLine;

            summary += "<br/>" + context.getResources().getString(R.string.preference_backup_backup_file) + "<b>" + filePath + "</b>";

            backupPreference.setSummary(Html.fromHtml(summary));

            if (isBackedUp) {
                backupPreference.setTitle(Html.fromHtml(context.getResources().getString(R.string.preference_backup)));
            } else {
                // Exports the current database, re-parsed from its string form, to compare it with
                // the file's contents.
                JSONObject exportedData = DatabaseHelper.newInstance(context, null).exportData(isBackedUp);
                JSONObject databaseData = new JSONObject(exportedData.toString());
                // Removing version and timestamp from the file object means only the data sections
                // take part in the comparison.
                object.remove("version");
                object.remove("timestamp");

                // Stops summing at the first non-empty category, so objCount is nonzero exactly
                // when any of the four arrays in the database has items.
                int objCount = 0;
                if (databaseData.has("favority")) {
                    objCount += databaseData.getJSONArray("favority").length();
                }
                if (objCount == 0 && databaseData.has("note")) {
                    objCount += databaseData.getJSONArray("note").length();
                }
                if (objCount == 0 && databaseData.has("history")) {
                    objCount += databaseData.getJSONArray("history").length();
                }
                if (objCount == 0 && databaseData.has("bookmark")) {
                    objCount += databaseData.getJSONArray("bookmark").length();
                }
                // An empty database, or one that matches the file exactly, gets the plain backup
                // title; any difference shows the backup-available title.
                if (objCount == 0 || databaseData.toString().equals(object.toString()))
                    backupPreference.setTitle(Html.fromHtml(context.getResources().getString(R.string.preference_backup)));
                else
                    backupPreference.setTitle(Html.fromHtml(context.getResources().getString(R.string.preference_backup_available)));
            }
        }
    }

    /**
     * Writes one boolean flag to default preferences. apply saves in the background, and the
     * fragment's change listener sees the write while it is registered.
     */
    public void setContentUpdate (String key, boolean val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * Fills the privacy policy resource's four placeholders in the order developer, app,
     * developer, app, then shows it as HTML with tappable links.
     */
    public void showPrivacyPolicyDialog() {
        String devName = context.getString(R.string.dev_name);
        String appName = context.getString(R.string.app_name);

        String title = String.format(context.getString(R.string.privacy_policy),
            devName,
            appName,
            devName,
            appName);
        Spannable spannableContent = new SpannableString(title);
        Linkify.addLinks(spannableContent, Linkify.ALL);
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(Html.fromHtml(title)).create();
        alert.show();
        if (alert.findViewById(android.R.id.message) != null) {
            ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.ABOUT, context);
    }

    /**
     * Writes the database export to the fixed backup file in the background, shows a progress
     * dialog meanwhile, then updates the backup summary and, for Dropbox, starts the upload.
     */
    @SuppressLint("StaticFieldLeak")
    public void startBackup(final BACKUP_TYPE selectedBackupType) {

        // Stops before starting the task when no external storage is available, showing the
        // literal message and logging a failure.
        if (!Helper.externalStorageAvailable()) {
            Snackbar.make(rootView, "NO EXTERNAL STORAGE FOUND", Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                }).show();
            AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.BACKUP_FAIL, context);
            return;
        }

        new AsyncTask<String, String, Integer>() {

            JSONObject object;
            File backupFile;

            @Override
            protected Integer doInBackground(String... params) {
                // Waits 500 ms before exporting; an interrupt is only logged and the backup
                // continues.
                try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }

                int retVal = R.string.preference_backup_fail;
                final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);

                // The JSON is written as a single UTF-8 line through gzip, which is the shape the
                // restore and summary readers expect. mkdirs has no effect when the directory
                // already exists.
                object = databaseHelper.exportData(true);
                File dir = new File(Environment.getExternalStorageDirectory(), Configuration.BACKUP_FILE);
                dir.mkdirs();
                backupFile = new File(dir, getPackageName() + ".backup");
                try (FileOutputStream fileStream = new FileOutputStream(backupFile)) {
                    GZIPOutputStream os = new GZIPOutputStream(fileStream);
                    os.write(object.toString().getBytes(Charset.forName("UTF-8")));
                    os.close();
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.BACKUP_SUCCESS, context);
                    retVal = R.string.preference_backup_successful;
                } catch (IOException e) {
                    e.printStackTrace();
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.BACKUP_FAIL, context);

                    // On a write failure the backup preference is retitled as not available, on
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { settingFragment.backupPreference.setTitle(Html.fromHtml(getResources().getString(R.string.preference_backup_not_available))); }
                    });
                }

                // The value is a string resource id that doubles as the Snackbar message:
                // preference_backup_successful or preference_backup_fail.
                return retVal;
            }

            ProgressDialogFragment progressDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialogFragment.newInstance(R.string.please_wait, R.string.preference_backup_creating_backup);
                // onPreExecute runs on the UI thread, so this Handler posts to the main loop; the
                // dialog is shown on a later turn, after onPreExecute returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() { progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog_fragment");}
                });
            }

            @Override
            protected void onPostExecute(Integer retVal) {
                super.onPostExecute(retVal);
                // The dialog is found by its tag and is dismissed only when the activity is not
                // finishing.
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
                if (fragment != null) {
                    if (!activity.isFinishing()) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
                        try {
                            dialogFragment.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getSupportFragmentManager().beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                        }
                    }
                }

                if (retVal == R.string.preference_backup_successful) {
                    try {
                        // Passing true sets the plain backup title, since the file now matches
                        // what was just exported.
                        settingFragment.updateExportSummary(object, backupFile.getAbsolutePath(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        retVal = R.string.error_occurs;
                    }

                    // The upload starts only after the local file is written and the summary
                    // updated, and it sends that same file.
                    if (selectedBackupType == BACKUP_TYPE.DROPBOX) {
                        dropboxApi.setFile(backupFile);
                        dropboxApi.init(DropboxApi.ACTION.BACKUP);
                    }
                }

                // Shows whichever message id is left, which may have become error_occurs if
                // building the summary failed.
                Snackbar.make(activity.rootView, retVal, Snackbar.LENGTH_LONG)
                    .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            }
        }.execute("");
    }

    /**
     * Restores the database from a gzip backup file on a background thread behind a non-cancelable
     * progress dialog, and reports the outcome in a Snackbar. A null zipFile means the default
     * local backup path.
     */
    public void startRestore(final File zipFile) {

        new AsyncTask<String, String, Integer>() {

            ProgressDialog progressDialog;

            @Override
            protected Integer doInBackground(String... params) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                File backupFile;

                if (zipFile == null) {
                    String path = Configuration.BACKUP_FILE + File.separator + getPackageName() + ".backup";
                    backupFile = new File(Environment.getExternalStorageDirectory(), path);
                } else {
                    backupFile = zipFile;
                }

                int retVal = R.string.preference_restore_fail;

                // Cleared first, so a restore that fails at any step leaves the flag false; it
                // becomes true only after importData succeeds.
                Configuration.setAppRestored(SettingActivity.this, false);

                try (FileInputStream fileStream = new FileInputStream(backupFile)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new BufferedInputStream(fileStream))));
                    String exportString = reader.readLine();
                    reader.close();
                    final JSONObject object = new JSONObject(exportString);

                    // The backup must name this app's package. A file with another name, or with
                    // no name, is rejected with the error_2 message without touching the database.
                    if (object.has("name") && object.getString("name").equals(getPackageName())) {
                        final DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getApplicationContext(), null);
                        if (databaseHelper.importData(object)) {
                            Configuration.setAppRestored(SettingActivity.this, true);
                            retVal = R.string.preference_restore_successfull;
                            AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_SUCCESS, context);
                        } else {
                            Configuration.setAppRestored(SettingActivity.this, false);
                            retVal = R.string.preference_restore_error;
                            AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_ERROR_1, context);
                        }
                    } else {
                        Configuration.setAppRestored(SettingActivity.this, false);
                        retVal = R.string.preference_restore_error_2;
                        AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_FAIL, context);
                    }
                } catch (IOException e) {
                    Configuration.setAppRestored(SettingActivity.this, false);
                    retVal = R.string.preference_restore_fail;
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_FAIL, context);
                } catch (JSONException e) {
                    retVal = R.string.error_occurs;
                    AnalyticHelper.logEvent(CATEGORY.SETTINGS, ACTION.RESTORE_ERROR_2, context);
                }

                return retVal;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable, so the user cannot leave the dialog while the import runs;
                // onPostExecute dismisses it after showing the result.
                progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setMessage(SettingActivity.this.getResources().getString(R.string.please_wait));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Integer retVal) {
                super.onPostExecute(retVal);
                if (SettingActivity.this != null) {
                    Snackbar.make(SettingActivity.this.rootView, retVal, Snackbar.LENGTH_LONG)
                        .setAction(R.string.snackbar_close_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }.execute("");
    }

    /**
     * Opens the tab visibility dialog. Saving in it rebuilds the start-page list so hidden pages
     * drop out. The dialog is not shown while the activity is finishing, and a failure to show it
     * is reported to Crashlytics instead of crashing.
     */
    public void tabsVisibility() {
        final TabVisibilityManager fragment = new TabVisibilityManager();
        fragment.setListener(new TabVisibilityManager.Listener() {
            @Override
            public void onSave() {
                settingFragment.initDefaultStartupPagePreference();
            }
        });
        if (!isFinishing()) {
            try {
                fragment.show(getSupportFragmentManager(), "tab_visibility_manager");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }
}

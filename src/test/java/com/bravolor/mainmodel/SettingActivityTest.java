/*
 * Each test first runs the splash so the database exists, then opens SettingActivity and calls its
 * handlers or preference listeners directly. Dialogs are answered through Robolectric's
 * ShadowDialog. LanguageManager.currentLanguage is static, so it is reset before and after each
 * test to keep one test's locale from reaching the next. The dropbox.stub system property is set
 * only for the test's duration. Work that completes off the main thread is awaited with idleUntil,
 * which runs the looper until a condition holds or 30 s pass.
 */
package com.bravolor.mainmodel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.bravolor.dropboxstub.DropboxStub;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DropboxApi;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.model.R;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job of the settings screen. Each starts the app's database as the launcher does,
 * then opens SettingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        LanguageManager.currentLanguage = null;
        System.setProperty("dropbox.stub", "true");
        assertNotNull(Launch.splash(null, null));
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        // Used to seed favourites and to count them after clearing, backup or restore.
        db = DatabaseHelper.newInstance(activity, null);
    }

    @After
    public void tearDown() {
        LanguageManager.currentLanguage = null;
        System.clearProperty("dropbox.stub");
    }

    @Test
    public void languageChangeRecreatesInThatLocale() {
        ListPreference language = (ListPreference) activity.settingFragment.findPreference(activity.getString(R.string.key_language));
        // callChangeListener runs only the listener; it returns true when the change is accepted,
        // and the activity then recreates itself.
        assertTrue(language.callChangeListener("ru"));
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation controller.get() returns a new instance, whose locale and preference
        // titles must be in Russian.
        assertNotSame(activity, controller.get());
        assertEquals("ru", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Язык", controller.get().settingFragment.findPreference(activity.getString(R.string.key_language)).getTitle().toString());
    }

    @Test
    public void startPageRowNamesTheChoice() {
        ListPreference startPage = (ListPreference) activity.settingFragment.findPreference(activity.getString(R.string.key_startup_page));
        // callChangeListener does not store the value, so setValue follows only on acceptance, as
        // a pick from the list would. Page 8 is the one titled nav_note_title.
        if (startPage.callChangeListener("8")) startPage.setValue("8"); // as the row's list does
        assertEquals(activity.getString(R.string.nav_note_title), startPage.getSummary().toString());
        assertEquals(8, Configuration.getDefaultStartPage(activity));
    }

    @Test
    public void nightModeSwitchesTheTheme() {
        assertTrue(isLightTheme(activity));
        TwoStatePreference nightMode = (TwoStatePreference) activity.settingFragment.findPreference(activity.getString(R.string.key_night_mode));
        // setChecked fires the change listener, which recreates the activity under a dark theme.
        nightMode.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());
        assertFalse(isLightTheme(controller.get()));
    }

    @Test
    public void clearingFavouritesEmptiesThem() throws Exception {
        db.updateFavorite(firstItemId(), true);
        assertEquals(1, favourites());
        // clearFavorite asks for confirmation first; the work starts only after the positive
        // button is clicked.
        activity.clearFavorite();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Completion is detected through the key_up_fav preference turning true, not through the
        // favourite count.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_up_fav", false));
        assertEquals(0, favourites());
    }

    @Test
    public void tabVisibilityHidesAPage() {
        // Page 3 is the favourites page, per the row title used below; it starts visible.
        assertTrue(Configuration.getPageVisibility(activity, 3));
        activity.tabsVisibility();
        shadowOf(Looper.getMainLooper()).idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View row = findRow(root, activity.getString(R.string.nav_favorite_title));
        assertNotNull("the favourites row shows", row);
        row.performClick();
        // Toggling the row alone changes nothing stored; button2 commits it, after which page 3 is
        // hidden and drops out of the start-page choices.
        root.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Configuration.getPageVisibility(activity, 3));
        ListPreference startPage = (ListPreference) activity.settingFragment.findPreference(activity.getString(R.string.key_startup_page));
        assertFalse(Arrays.asList(startPage.getEntryValues()).contains("3"));
    }

    @Test
    public void backupToAFileThenRestoreGivesBackTheData() throws Exception {
        db.updateFavorite(firstItemId(), true);
        File file = backup(0);
        db.clearFavorities();
        assertEquals(0, favourites());
        activity.restore();
        chooseItem(0);
        idleUntil(() -> favourites() == 1);
        assertTrue(file.exists());
    }

    @Test
    public void dropboxBackupThenRestoreThroughTheStandIn() throws Exception {
        db.updateFavorite(firstItemId(), true);
        assertFalse(DropboxApi.tokenExists());
        File file = backup(1);

        // Sign-in: AuthActivity opens Dropbox's page; the stand-in signs in and redirects back.
        controller.pause();
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // DropboxStub.signIn turns the browser intent AuthActivity started into the redirect;
        // delivering it as a new intent makes AuthActivity finish.
        authController.newIntent(DropboxStub.signIn(shadowOf(authController.get()).getNextStartedActivity()));
        assertTrue(authController.get().isFinishing());
        // Resuming is where the settings screen finds the new token and carries on with the
        // upload, ending in the success toast.
        controller.resume();
        assertTrue(DropboxApi.tokenExists());
        idleUntil(() -> activity.getString(R.string.preference_backup_successful).equals(ShadowToast.getTextOfLatestToast()));

        // Restore: the local file and the favourite are gone; Dropbox's copy brings it back.
        assertTrue(file.delete());
        db.clearFavorities();
        activity.restore();
        chooseItem(1);
        idleUntil(() -> favourites() == 1);

        activity.revokeDropboxToken();
        assertFalse(DropboxApi.tokenExists());
        assertFalse(activity.settingFragment.dropboxUnlinkPreference.isEnabled());
    }

    /**
     * Grants write permission and mounts external storage so the backup path is writable. The old
     * file is deleted first, so file.exists() proves this run wrote it. The wait also needs the
     * progress dialog fragment to be gone, so the backup has finished.
     */
    private File backup(int item) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(new File(Environment.getExternalStorageDirectory(), Configuration.BACKUP_FILE),
                activity.getPackageName() + ".backup");
        file.delete();
        activity.backup();
        chooseItem(item);
        idleUntil(() -> file.exists() && activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment") == null);
        return file;
    }

    /**
     * Returns the lowest id with a row; the loop has no upper bound.
     */
    private int firstItemId() {
        for (int id = 1; ; id++) {
            if (db.getItem(id, false, false) != null) return id;
        }
    }

    private int favourites() {
        return db.getFavoritesCount();
    }

    /**
     * The row view comes from the adapter, and position is passed as both position and id, so the
     * dialog's item click listener runs as for a tap.
     */
    private static void chooseItem(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Depth-first search in child order for a TextView whose text equals title exactly. From there
     * it climbs parents to the view with id mainLayout, which is the row that gets clicked.
     */
    private static View findRow(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            while (view.getId() != R.id.mainLayout) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean isLightTheme(SettingActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // resolveAttribute puts the boolean in data: non-zero means the theme is light.
        return value.data != 0;
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        // Returns within 30 s or fails the test with "timed out".
        assertTrue("timed out", Launch.until(done, 30000));
    }
}

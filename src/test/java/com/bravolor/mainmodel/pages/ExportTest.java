/*
 * Drives the favourites page's export from start to finish. export selects two rows: a long click
 * starts the action mode and a checkbox click adds the second row. It then opens the export dialog
 * through the action item, presses one of its buttons and returns the Intent wrapped in the
 * started chooser. With closed set, AsyncTask work is held back so the dialog can be dismissed
 * before the export runs. One test reads the shared text, the other reads the file behind the
 * FileProvider URI.
 */
package com.bravolor.mainmodel.pages;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two favourites selected on their page and exported: their titles are shared as text, or as a
 * file through the app's FileProvider, also when the dialog is closed while the export runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest extends PageTest {

    /**
     * closed: the dialog is closed before the export's background work runs.
     */
    Intent export(int buttonId, boolean closed) throws Exception {
        FavoritePage page = page(FavoritePage.class, 3, DATA);
        row(page, R.id.dict_item_title, "хлеб").performLongClick();
        // The action-mode title counts the selected rows: "1" after the long click, "2" after the
        // checkbox click.
        assertEquals("1", page.actionMode.getTitle().toString());
        row(page, R.id.dict_item_title, "خبز").findViewById(R.id.checkbox_favorite_layout).performClick();
        assertEquals("2", page.actionMode.getTitle().toString());
        page.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.page_action_export));
        idle();
        DialogExport dialog = (DialogExport) activity.getSupportFragmentManager().findFragmentByTag("export_dialog");
        View button = dialog.getDialog().findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        List<Runnable> background = new ArrayList<>();
        // Robolectric's paused AsyncTask shadow then hands each background Runnable to this list
        // instead of running it, so the export stays pending while the dialog closes.
        if (closed) ShadowPausedAsyncTask.overrideExecutor(background::add);
        button.performClick();
        if (closed) {
            dialog.getDialog().findViewById(R.id.close_btn).performClick();
            idle();
            assertFalse(dialog.isAdded());
            // Runs the held export work only now, after the dialog is gone from its fragment
            // manager.
            background.forEach(Runnable::run);
        }
        final Intent[] chooser = new Intent[1];
        // The export reports through the main looper, so waitFor loops until an activity start is
        // recorded; the one-element array carries it out of the lambda.
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started Intent is taken as a chooser, and the share Intent is read from its
        // EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTheSelectedEntriesText() throws Exception {
        assertEquals("хлеб\nخبز\n", export(R.id.export_dialog_button_share_text, false).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesThemAsAFileEvenIfTheDialogIsClosedMeanwhile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri uri = export(R.id.export_dialog_button_share_file, true).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://com.bravolor.model.fileprovider/export/"));
        // The part of the URI path after /export/ is resolved under external storage, e.g.
        // .../export/a.txt gives <storage>/a.txt.
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/export/".length()));
        // Only the start of the file is checked, unlike the exact text of the text share.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("хлеб\nخبز\n"));
    }
}

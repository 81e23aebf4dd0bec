/*
 * Drives MainActivity in Robolectric after a real splash run. setUp runs the splash once per test,
 * so the database is loaded, and keeps the intent the splash starts; each test then passes that
 * intent, or one shaped like a notification's, to start. The helpers chain together: open asks the
 * activity to show an entry, page finds the description fragment by its tag, and click hands a
 * toolbar item straight to that fragment's handler instead of tapping a view. After each step,
 * idle advances the main looper by one second so posted work settles before the asserts read
 * views, the database or preferences.
 */
package com.bravolor.mainmodel;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.dialogs.DescriptionToolbarManager;
import com.bravolor.mainmodel.dialogs.HistoryManager;
import com.bravolor.mainmodel.dialogs.NoteManager;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.pages.DescriptionPage;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity on a loaded database: its start page, the description pane opened by a reminder
 * notification and by a page, and what each description toolbar button does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The intent the splash started next; normal launches reuse it so MainActivity gets what the
     * launcher path would give it.
     */
    Intent next;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * A helper obtained for the started activity, used only to read back what the activity wrote.
     */
    DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        // Launch.splash returns null when the splash has not finished within 60 s, so this fails
        // the test before any activity is built.
        next = Launch.splash(null, null);
        assertNotNull(next);
    }

    /**
     * Must run before page, open or click, since they all read activity; setup() takes the
     * activity through create, start and resume before the looper is idled.
     */
    void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        database = DatabaseHelper.newInstance(activity, null);
        idle();
    }

    static void idle() {
        // idleFor runs every task due within one second of the looper's clock; tasks delayed
        // beyond that stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The item id extra picks the entry that the description pane opens, as
     * notificationOpensItsItem checks for ids 3 and 5.
     */
    static Intent notification(int itemId) {
        Intent intent = new Intent();
        intent.putExtra("item_id_from_alarm", itemId);
        intent.putExtra("alarm_id", 1);
        intent.putExtra("FROM_NOTIFICATION", true);
        return intent;
    }

    /**
     * Returns null until a description fragment has been added, so callers use it only after open
     * or a notification start.
     */
    DescriptionPage page() {
        return (DescriptionPage) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_DESCRIPTION);
    }

    DescriptionToolbarItem item(int id) {
        // Rebuilds the toolbar list from the current configuration on every call, so it reflects
        // any saved order or hidden items.
        return DescriptionToolbarHelper.get(DescriptionToolbarHelper.init(activity), id);
    }

    void click(int toolbarItemId) {
        // The view argument is null, so the handler runs without a tapped view; idle lets its
        // posted work finish.
        page().onToolbarItemClick(item(toolbarItemId), null);
        idle();
    }

    /**
     * Fails at once if the description fragment does not end up on the requested entry.
     */
    void open(int id) {
        activity.showDescription(id);
        idle();
        assertEquals(id, page().getItemId());
    }

    @Test
    public void launchShowsTheStartPage() {
        start(next);
        assertTrue(activity.adapter.getCount() > 0);
        assertEquals(Configuration.getDefaultStartPage(activity), activity.getCurrentPageId());
        assertTrue(activity.isDescriptionViewHidden());
        assertEquals(View.GONE, activity.findViewById(R.id.description_layout).getVisibility());
    }

    @Test
    public void notificationOpensItsItem() {
        // For item 3 the pane position equals the item id, and the title view shows the title read
        // from the database.
        start(notification(3));
        assertEquals(3, page().getItemId());
        assertEquals(3, activity.currentDescriptionPosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.description_layout).getVisibility());
        assertEquals(database.getItem(3, false, false).title,
                ((TextView) activity.findViewById(R.id.description_title)).getText().toString());

        // newIntent delivers a second notification to the running activity, which switches the
        // open entry to 5 without building a new activity.
        controller.newIntent(notification(5));
        idle();
        assertEquals(5, page().getItemId());

        // Back closes the description pane rather than the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isDescriptionViewHidden());
        assertEquals(View.GONE, activity.findViewById(R.id.description_layout).getVisibility());
    }

    @Test
    public void openingAnEntryShowsItsHtmlDescription() {
        start(next);
        open(1);
        // The body is rendered as styled text: a Spanned with at least one StyleSpan, containing
        // the expected Arabic text and no raw [m1] tag.
        CharSequence text = ((TextView) activity.findViewById(R.id.description_text)).getText();
        assertTrue(text instanceof Spanned);
        assertTrue(((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0);
        assertTrue(text.toString().contains("مرحبا"));
        assertFalse(text.toString().contains("[m1]"));
        // Opening an entry also writes a history record for it.
        assertFalse(database.getItemHistoryV2(1).isEmpty());
    }

    @Test
    public void favouriteIsStored() {
        start(next);
        open(2);
        click(DescriptionToolbarHelper.ID_FAVORITE);
        assertEquals(1, database.getItem(2, false, false).favorite);
    }

    @Test
    public void noteAndHistoryOpenTheirDialogs() {
        start(next);
        open(2);
        click(DescriptionToolbarHelper.ID_NOTE);
        assertTrue(page().getChildFragmentManager().findFragmentByTag(DescriptionPage.TAG_NOTE_MANAGER) instanceof NoteManager);
        click(DescriptionToolbarHelper.ID_HISTORY);
        boolean found = false;
        for (Fragment f : page().getChildFragmentManager().getFragments()) found |= f instanceof HistoryManager;
        assertTrue(found);
    }

    @Test
    public void randomMovesToAnotherEntry() {
        start(next);
        open(4);
        click(DescriptionToolbarHelper.ID_RANDOM);
        assertNotEquals(4, page().getItemId());
        assertEquals(page().getItemId(), activity.currentDescriptionPosition);
    }

    @Test
    public void fontSizeChangesTheStyle() {
        start(next);
        open(1);
        TextView text = activity.findViewById(R.id.description_text);
        float before = text.getTextSize();
        click(DescriptionToolbarHelper.ID_TEXT_SIZE_INCREASE);
        assertTrue(text.getTextSize() > before);
        click(DescriptionToolbarHelper.ID_TEXT_SIZE_DECREASE);
        assertEquals(before, text.getTextSize(), 0.01f);
    }

    @Test
    public void toolbarOrderIsSaved() {
        start(next);
        open(1);
        click(DescriptionToolbarHelper.ID_SETTING);
        DescriptionToolbarManager manager = null;
        for (Fragment f : page().getChildFragmentManager().getFragments()) {
            if (f instanceof DescriptionToolbarManager) manager = (DescriptionToolbarManager) f;
        }
        assertNotNull(manager);
        View view = manager.getDialog().findViewById(R.id.drag_list_view);
        DragItemAdapter<DescriptionToolbarManager.ToolbarItem, ?> adapter = ((DragListView) view).getAdapter();
        List<DescriptionToolbarManager.ToolbarItem> items = adapter.getItemList();
        DescriptionToolbarManager.ToolbarItem moved = items.get(0);
        DescriptionToolbarManager.ToolbarItem off = items.get(1);
        adapter.changeItemPosition(0, 2);
        off.isActive = false;
        // The click on button2 is what must persist both changes, since the asserts below read
        // them back from Configuration and from a freshly built toolbar.
        manager.getDialog().findViewById(R.id.button2).performClick();
        idle();

        assertEquals(2, Configuration.getOrderId(activity, moved.id));
        assertFalse(Configuration.getToolbarItemState(activity, off.id));
        List<DescriptionToolbarItem> toolbar = DescriptionToolbarHelper.init(activity);
        // Items built from an id alone are looked up: the moved item stays on the toolbar and the
        // switched-off one is absent.
        assertTrue(toolbar.indexOf(new DescriptionToolbarItem(moved.id)) > -1);
        assertEquals(-1, toolbar.indexOf(new DescriptionToolbarItem(off.id)));
    }
}

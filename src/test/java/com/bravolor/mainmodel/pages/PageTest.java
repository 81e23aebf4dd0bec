package com.bravolor.mainmodel.pages;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on a fresh database (the splash unpacks it) and opens MainActivity, whose list
 * pages the tests use.
 */
abstract class PageTest extends PagesSupport {

    /**
     * The user's data of the tests: entries 9 хлеб and 24 خبز (both "bread") in the history,
     * favourites, notes and a bookmark.
     */
    static final String DATA = "{favority: [{item_id: 9, date: 1700000000}, {item_id: 24, date: 1700000001}],"
            + " history: [{item_id: 9, date: 1700000000}, {item_id: 24, date: 1700000001}],"
            + " note: [{item_id: 9, note: 'Note one', position: 0, created_date: 1700000000, update_date: 0},"
            + " {item_id: 24, note: 'Note two', position: 0, created_date: 1700000001, update_date: 0}],"
            + " bookmark: [{title: 'Food', color: -65536, create_date: 1700000000, update_date: 0,"
            + " items: [{item_id: 9, date: 1700000000}, {item_id: 24, date: 1700000001}]}]}";

    MainActivity activity;
    DatabaseHelper database;

    @Before
    public void start() throws Exception {
        // The helper is a singleton bound to the previous test's files.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = mainActivity();
        database = DatabaseHelper.newInstance(activity, null);
    }

    /**
     * Replaces the user's data, as a backup restore does, and shows the page anew.
     */
    <T extends ListPage> T page(Class<T> type, int id, String data) throws Exception {
        if (data != null) database.importData(new JSONObject(data));
        activity.gotoTab(id);
        idle();
        T page = page(activity, type);
        if (data != null) page.load();
        return page;
    }

    /**
     * Presses OK in the dialog shown last, once its show listeners have run.
     */
    static AlertDialog confirm() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /**
     * The texts of the view textId in the list's rows, in order.
     */
    static List<String> texts(ListPage page, int textId) {
        RecyclerView list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static View row(ListPage page, int textId, String text) {
        List<String> texts = texts(page, textId);
        return page.recyclerView.getChildAt(texts.indexOf(text));
    }
}

/*
 * Builds and caches the toolbar actions shown for a description. getAll creates each candidate
 * item allowed by the configuration and loads its saved enabled flag, active flag and order. init
 * keeps only items that are both enabled and active, sorts them by orderId and stores them in a
 * static cache that later calls return unchanged. update drops the cache and rebuilds it, so it
 * must run after toolbar settings change; get finds an item by id.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;

import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DescriptionToolbarHelper {
    /**
     * Ids 1 to 16 are the keys for each item's saved status, order and tooltip state, and the
     * basis of item equality.
     */
    public static final int ID_FAVORITE = 1;
    public static final int ID_BOOKMARK = 2;
    public static final int ID_NOTE = 3;
    public static final int ID_SHARE = 4;
    public static final int ID_TTS_TITLE = 5;
    public static final int ID_RANDOM = 6;
    public static final int ID_TTS_DESCRIPTION = 7;
    public static final int ID_NEXT = 8;
    public static final int ID_PREVIOUS = 9;
    public static final int ID_EDIT = 10;
    public static final int ID_VIEW_MODE = 11;
    public static final int ID_TEXT_SIZE_INCREASE = 12;
    public static final int ID_TEXT_SIZE_DECREASE = 13;
    public static final int ID_HISTORY = 14;
    public static final int ID_SETTING = 15;
    public static final int ID_CLIPBOARD = 16;

    /**
     * Static cache shared by all callers; null means it hasn't been built yet.
     */
    private static List<DescriptionToolbarItem> items;

    public static List<DescriptionToolbarItem> init(Activity activity) {
        // The list is built only on the first call; later calls ignore the activity and return the
        // same list.
        if (items == null) {
            items = getAll(activity);
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isEnabled() || !items.get(i).isActive()) {
                    items.remove(i);
                    // Stepping back after a removal re-checks the element that slid into slot i.
                    // For example, removing index 2 of [a,b,c,d] moves d to index 2, and i-- then
                    // i++ checks index 2 again.
                    i--;//To prevent next element from skipping
                }
            }
            //Now sort it
            sort(items);
        }

        return items;
    }

    /**
     * Sorts the cached list in place by ascending orderId; does nothing before init has run.
     */
    public static void sort() {
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator<DescriptionToolbarItem>() {
            @Override
            public int compare(DescriptionToolbarItem first, DescriptionToolbarItem second) {
                return first.orderId > second.orderId ? 1 : -1;
            }
        });

    }

    /**
     * Same ordering applied to any list passed in, as init does with its freshly filtered list.
     */
    public static void sort(List<DescriptionToolbarItem> items) {
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator<DescriptionToolbarItem>() {
            @Override
            public int compare(DescriptionToolbarItem first, DescriptionToolbarItem second) {
                return first.orderId > second.orderId ? 1 : -1;
            }
        });

    }

    /**
     * Clearing the cache first is what makes init rebuild from the current configuration instead
     * of returning the old list.
     */
    public static void update(Activity activity) {
        items = null;
        init(activity);
    }


    /**
     * Matches by id through indexOf, which works with a bare probe built from the id alone because
     * equals compares ids only. Returns null for a null list or when nothing matches.
     */
    public static DescriptionToolbarItem get(List<DescriptionToolbarItem> items, int id) {
        if (items == null) {
            return null;
        }
        int index = items.indexOf(new DescriptionToolbarItem(id));
        if (index > -1) {
            return items.get(index);
        }
        return null;

    }


    /**
     * Returns a new list on each call and never touches the cache.
     */
    public static List<DescriptionToolbarItem> getAll(Activity activity) {
        List<DescriptionToolbarItem> items = new ArrayList<>();

        // The favorite, bookmark and note items are added only when getPageVisibility is true for
        // the page ids 3, 5 and 8 passed here.
        if (Configuration.getPageVisibility(activity, 3)) {
            items.add(new DescriptionToolbarFavoriteItem());
        }
        if (Configuration.getPageVisibility(activity, 5)) {
            items.add(new DescriptionToolbarBookmarkItem());
        }
        if (Configuration.getPageVisibility(activity, 8)) {
            items.add(new DescriptionToolbarNoteItem());
        }

        // Both listen items depend on the same TTS support check.
        if (Configuration.isTtsSupport(activity)) {
            items.add(new DescriptionToolbarTTSItem(ID_TTS_TITLE, R.drawable.ic_volume_title_24dp, R.string.toolbar_listen_title, R.string.toolbar_listen_title));
            items.add(new DescriptionToolbarTTSItem(ID_TTS_DESCRIPTION, R.drawable.ic_volume_description_24dp, R.string.toolbar_listen_description, R.string.toolbar_listen_description));
        }

        if (Configuration.isRandomSupport(activity)) {
            items.add(new DescriptionToolbarItem(ID_RANDOM, R.drawable.ic_dice_24dp, R.string.toolbar_random, R.string.flashcard_set_random, true, true, R.string.toolbar_random_tooltip));
        }

        if (Configuration.isSupportEditWord(activity)) {
            items.add(new DescriptionToolbarItem(ID_EDIT, R.drawable.ic_lead_pencil_24dp, R.string.toolbar_edit, R.string.toolbar_edit));
        }
        if (Configuration.getPageVisibility(activity, 2)) {
            items.add(new DescriptionToolbarItem(ID_HISTORY, R.drawable.ic_history_24dp, R.string.toolbar_history, R.string.flashcard_set_history));
        }
        // Share, next, previous, the two text size items, clipboard and settings are always
        // candidates; only their saved status can filter them out later in init.
        items.add(new DescriptionToolbarItem(ID_SHARE, R.drawable.ic_share_variant_24dp, R.string.toolbar_share, R.string.toolbar_share));
        items.add(new DescriptionToolbarItem(ID_NEXT, R.drawable.ic_arrow_right_24dp, R.string.toolbar_next, R.string.next, true, true, R.string.toolbar_next_tooltip));
        items.add(new DescriptionToolbarItem(ID_PREVIOUS, R.drawable.ic_arrow_left_24dp, R.string.toolbar_previous, R.string.previous, true, true, R.string.toolbar_previous_tooltip));

        items.add(new DescriptionToolbarItem(ID_TEXT_SIZE_INCREASE, R.drawable.ic_font_size_increase_24dp, R.string.toolbar_font_size_increase, R.string.toolbar_font_size_increase));
        items.add(new DescriptionToolbarItem(ID_TEXT_SIZE_DECREASE, R.drawable.ic_font_size_decrease_24dp, R.string.toolbar_font_size_decrease, R.string.toolbar_font_size_decrease));

        items.add(new DescriptionToolbarItem(ID_CLIPBOARD, R.drawable.ic_content_copy_grey600_24dp, R.string.toolbar_clipboard, R.string.toolbar_clipboard, true, true, R.string.toolbar_copying_tooltip));

        items.add(new DescriptionToolbarSettingItem());

        //If status of item is saved then use it
        for (DescriptionToolbarItem item : items) {
            item.updateStatus(activity);
        }
        return items;
    }

}

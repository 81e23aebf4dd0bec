/*
 * A dialog fragment that lets the user reorder pages by dragging and toggle whether each one is
 * visible, saving both through Configuration. onCreateDialog builds a TabMenu for each available
 * page id, with the search page always included, reads each stored order, sorts by it and binds
 * the list to a TabVisibilityRecyclerViewAdapter. The adapter's isChanged and isOrderChanged flags
 * decide what the save button writes. Saving writes visibility for unlocked items that changed,
 * renumbers the order from 1 if items were dragged, and sets the recreate flag when anything
 * changed. It then calls the optional Listener and dismisses.
 */
package com.bravolor.mainmodel.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.others.TabMenu;
import com.bravolor.mainmodel.others.TabVisibilityRecyclerViewAdapter;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabVisibilityManager extends DialogFragment {

    /**
     * Both fields are filled in onCreateDialog; tabMenus is the list given to the adapter, and the
     * save handler reads the items back through adapter.getItemList.
     */
    DragListView dragListView;
    List<TabMenu> tabMenus;

    private Listener listener;

    /**
     * Must run after dragListView is looked up and tabMenus is built and sorted, because the
     * adapter takes the list in its current order. Dragging is vertical only, and the dragged row
     * uses the same layout as the list rows.
     */
    private void setupListRecyclerView() {
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        TabVisibilityRecyclerViewAdapter listAdapter = new TabVisibilityRecyclerViewAdapter(tabMenus, R.layout.list_search_filter, R.id.mainLayout, true, getContext());
        dragListView.setAdapter(listAdapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new TabMenu.TabMenuDragItem(getContext(), R.layout.list_search_filter));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.tab_visibility_view, null);

        tabMenus = new ArrayList<>();

        // Each page is added only when Configuration reports it available, except page 1 (search),
        // which is always added; locked and visible states are read once, here.
        if(Configuration.getPageAvailability(getContext(), 9))
            tabMenus.add(new TabMenu(9, getString(R.string.nav_home_title), R.drawable.ic_home_24dp,
                    Configuration.isPageLocked(getContext(), 9),Configuration.getPageVisibility(getContext(), 9)));
        tabMenus.add(new TabMenu(1, getString(R.string.nav_search_title), R.drawable.ic_magnify_24dp,
                Configuration.isPageLocked(getContext(), 1), Configuration.getPageVisibility(getContext(), 1)));

        if(Configuration.getPageAvailability(getContext(), 3))
            tabMenus.add(new TabMenu(3, getString(R.string.nav_favorite_title), R.drawable.ic_heart_outline_24dp,
                    Configuration.isPageLocked(getContext(), 3), Configuration.getPageVisibility(getContext(), 3)));

        if(Configuration.getPageAvailability(getContext(), 5))
            tabMenus.add(new TabMenu(5, getString(R.string.nav_bookmark_title), R.drawable.ic_bookmark_outline_24dp,
                    Configuration.isPageLocked(getContext(), 5), Configuration.getPageVisibility(getContext(), 5)));

        if(Configuration.getPageAvailability(getContext(), 8))
            tabMenus.add(new TabMenu(8, getString(R.string.nav_note_title), R.drawable.ic_note_outline_24dp,
                    Configuration.isPageLocked(getContext(), 8), Configuration.getPageVisibility(getContext(), 8)));

        if(Configuration.getPageAvailability(getContext(), 2))
            tabMenus.add(new TabMenu(2, getString(R.string.nav_history_title), R.drawable.ic_history_24dp,
                    Configuration.isPageLocked(getContext(), 2), Configuration.getPageVisibility(getContext(), 2)));
        if(Configuration.getPageAvailability(getContext(), 7))
            tabMenus.add(new TabMenu(7, getString(R.string.nav_apps_title), R.drawable.ic_light_outline_24dp,
                    Configuration.isPageLocked(getContext(), 7), Configuration.getPageVisibility(getContext(), 7)));
        if(Configuration.getPageAvailability(getContext(), 10))
            tabMenus.add(new TabMenu(10, getString(R.string.nav_training_title), R.drawable.ic_cards_outline_grey600_24dp,
                    Configuration.isPageLocked(getContext(), 10), Configuration.getPageVisibility(getContext(), 10)));
        if(Configuration.getPageAvailability(getContext(), 12))
            tabMenus.add(new TabMenu(12, getString(R.string.nav_quiz_title), R.drawable.ic_quiz_outline_grey600_24dp,
                    Configuration.isPageLocked(getContext(), 12), Configuration.getPageVisibility(getContext(), 12)));

        if(Configuration.getPageAvailability(getContext(), 11))
            tabMenus.add(new TabMenu(11, getString(R.string.nav_reminder_title), R.drawable.ic_reminder_24dp,
                    Configuration.isPageLocked(getContext(), 11), Configuration.getPageVisibility(getContext(), 11)));
        // Loads each item's saved order into orderId so that the sort below can use it.
        for (TabMenu tm:tabMenus
             ) {
            tm.updateOrderId(getContext());
        }
        // Sorts by orderId in ascending order, so the list opens in the saved order.
        Collections.sort(tabMenus, new Comparator<TabMenu>() {
            @Override
            public int compare(TabMenu t1, TabMenu t2) {
                return t1.orderId > t2.orderId ? 1 : -1;
            }
        });

        dragListView = view.findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setClickable(true);
        setupListRecyclerView();

        // Any finished drag sets isOrderChanged, even one dropped back at its starting position,
        // because fromPosition and toPosition are not compared.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                super.onItemDragEnded(fromPosition, toPosition);
                try {
                    ((TabVisibilityRecyclerViewAdapter) dragListView.getAdapter()).isOrderChanged = true;
                }catch (Exception ex){}
            }
        });

        // Save button: all writes happen here, using the adapter's live item list, not the
        // original tabMenus order.
        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabVisibilityRecyclerViewAdapter adapter = (TabVisibilityRecyclerViewAdapter) dragListView.getAdapter();

                // Visibility is written only for items that are unlocked and changed themselves,
                // so locked pages keep their stored visibility.
                if (adapter.isChanged) {
                    AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TAB_VISIBILITY, AnalyticHelper.ACTION.CHANGED, getContext());

                    for (TabMenu tm : adapter.getItemList()) {
                        if (!tm.isLocked() && tm.isChanged())
                            Configuration.setPageVisibility(getContext(), tm.pageId, tm.isActive());
                    }
                }

                if(adapter.isOrderChanged) {
                    // Order ids are rewritten as 1..n by list position, so after a drag, three
                    // items get 1, 2 and 3 in their new on-screen order.
                    int index = 1;
                    for (TabMenu tm : adapter.getItemList()) {
                        tm.updateOrderId(getContext(), index);
                        index++;
                    }
                }

                // The recreate flag is set only when visibility or order changed; saving with no
                // changes leaves it alone.
                if(adapter.isChanged || adapter.isOrderChanged)
                   Configuration.setActivityRecreate(getActivity(), true);

                // onSave is called on every save tap, even with no changes, and only if a listener
                // was set.
                if (listener != null)
                    listener.onSave();

                dismiss();
            }
        });
        // Cancel button: closes the dialog without writing anything, so toggles and drags in the
        // adapter are discarded.
        view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // An OPENED analytics event is logged every time the dialog is created.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TAB_VISIBILITY, AnalyticHelper.ACTION.OPENED, getContext());

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Makes the window fill the screen in both directions after the content view is set.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * The listener is a plain field, so it is lost if the system recreates the fragment and has to
     * be set again on the new instance.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSave();
    }
}

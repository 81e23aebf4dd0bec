package com.bravolor.mainmodel.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravolor.mainmodel.dialogs.toolbar.ItemAdapter;
import com.bravolor.mainmodel.dialogs.toolbar.MySwipeRefreshLayout;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.ActivityConnection;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog to choose the description toolbar's buttons: every item of DescriptionToolbarHelper.getAll
 * in its stored order, ticked when it is active. Ticking switches a button on or off, the handle
 * drags it to another place, a pull restores the default (all on, in id order). Save stores the
 * state and the order of each button in Configuration, rebuilds the toolbar list
 * (DescriptionToolbarHelper.update) and asks the host to update its views.
 * The settings button itself is not listed: switched off, this dialog could not be reached again.
 */
public class DescriptionToolbarManager extends DialogFragment implements View.OnClickListener {

    public static class ToolbarItem {
        public int id;
        public int titleResId;
        public int iconResId;
        public boolean isActive;

        ToolbarItem(DescriptionToolbarItem item) {
            id = item.id;
            titleResId = item.titleResourceId;
            iconResId = item.imageResourceId;
            isActive = item.isActive();
        }
    }

    ItemAdapter adapter;
    DragListView dragListView;
    MySwipeRefreshLayout swipeRefreshLayout;

    public static DescriptionToolbarManager newInstance() {
        return new DescriptionToolbarManager();
    }

    /**
     * The items as stored: sorted by their order, with their active state.
     */
    List<ToolbarItem> loadItems() {
        List<DescriptionToolbarItem> all = DescriptionToolbarHelper.getAll(getActivity());
        DescriptionToolbarHelper.sort(all);
        List<ToolbarItem> list = new ArrayList<>();
        for (DescriptionToolbarItem item : all) {
            if (item.id != DescriptionToolbarHelper.ID_SETTING) {
                list.add(new ToolbarItem(item));
            }
        }
        return list;
    }

    /**
     * The default toolbar: every item on, in id order (the order Configuration gives by default).
     */
    void restoreDefault() {
        List<ToolbarItem> list = adapter.getItemList();
        for (ToolbarItem item : list) {
            item.isActive = true;
        }
        Collections.sort(list, new Comparator<ToolbarItem>() {
            @Override
            public int compare(ToolbarItem a, ToolbarItem b) {
                return Integer.compare(a.id, b.id);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores each item's state and its place in the list (the settings button keeps its own
     * order), then rebuilds the toolbar.
     */
    void save() {
        List<ToolbarItem> list = adapter.getItemList();
        for (int i = 0; i < list.size(); i++) {
            ToolbarItem item = list.get(i);
            Configuration.setToolbarItemState(getActivity(), item.id, item.isActive);
            Configuration.setOrderId(getActivity(), item.id, i);
        }
        DescriptionToolbarHelper.update(getActivity());
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TOOLBAR_MANAGER, AnalyticHelper.ACTION.SAVE, getContext());
        if (getActivity() instanceof ActivityConnection) {
            ((ActivityConnection) getActivity()).updateViews();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1) {
            dismiss();
        } else if (v.getId() == R.id.button2) {
            save();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.description_toolbar_manager, null);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        dragListView = view.findViewById(R.id.drag_list_view);
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);

        adapter = new ItemAdapter(loadItems(), R.layout.description_toolbar_manager_item, R.id.drag_handle, false);
        dragListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        // No pull while a row is dragged, and none while the list can still scroll up.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                swipeRefreshLayout.setEnabled(true);
            }
        });
        swipeRefreshLayout.setScrollingView(dragListView.getRecyclerView());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                restoreDefault();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TOOLBAR_MANAGER, AnalyticHelper.ACTION.LAUNCH, getContext());

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}

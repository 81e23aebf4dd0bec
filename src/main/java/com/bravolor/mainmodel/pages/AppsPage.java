/*
 * Shows the apps that AppAds lists for this page in a pull-to-refresh list, with an empty view
 * when the list has none. The list is read once when the view is built and read again whenever an
 * update finishes. The refresh spinner follows each update from start to finish, and a finished
 * update may also show a toast naming its outcome. Style changes from the host only restyle and
 * redraw the existing adapter.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.mainmodel.appads.AppAdsLayout;
import com.bravolor.mainmodel.appads.AppItem;
import com.bravolor.mainmodel.helper.AppsAdapter;
import com.bravolor.model.R;

/**
 * Apps page (7): the apps of AppAds' list. It follows AppAds' updates, which MainActivity passes
 * on; a pull asks AppAds for a forced update; a tap opens the app as AppAdsLayout.request() does.
 */
public class AppsPage extends Page implements AppsAdapter.Listener {

    /**
     * Built in onCreateView; it stays null until then, which the update callbacks and updateViews
     * check for.
     */
    private AppsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;

    @Override
    public int getFragmentId() {
        return 7;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_apps, container, false);
        swipeRefreshLayout = view.findViewById(R.id.apps_swipe_refresh);
        emptyView = view.findViewById(R.id.apps_empty);
        RecyclerView recyclerView = view.findViewById(R.id.apps_recycler_view);

        // The adapter starts with the list as AppAds holds it now; later lists replace it only
        // when an update finishes.
        adapter = new AppsAdapter(getContext(), AppAds.getInstance(getContext()).getAppsForList());
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The true argument asks for a forced update; its progress and result come back
                // through appAdsUpdateStarted and appAdsUpdateFinished.
                AppAds.getInstance(getContext()).initializeAndUpdate(true);
            }
        });
        // An update may already be running when the view is built, so the spinner starts in
        // AppAds' running state rather than off.
        swipeRefreshLayout.setRefreshing(AppAds.getInstance(getContext()).isRunning);
        updateResultLayout();
        return view;
    }

    private void updateResultLayout() {
        // The empty view shows only when the adapter holds no items; it is called after every list
        // replacement so it matches the current list.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAppItemClick(AppItem appItem) {
        AppAdsLayout appAdsLayout = new AppAdsLayout(getContext());
        appAdsLayout.setAppItem(appItem);
        appAdsLayout.request();
    }

    @Override
    public void appAdsUpdateStarted(int position) {
        // An update can start before onCreateView has run; the spinner then gets its state from
        // isRunning when the view is built.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void appAdsUpdateFinished(int position, AppAds.AppAdsResult result) {
        // With no adapter or context there is nothing to update; onCreateView reads the list again
        // when the view is built.
        if (adapter == null || getContext() == null) return;
        swipeRefreshLayout.setRefreshing(false);
        // The whole list is replaced and redrawn rather than merged, because the new list may
        // differ at any position.
        adapter.appItems = AppAds.getInstance(getContext()).getAppsForList();
        adapter.notifyDataSetChanged();
        updateResultLayout();
        if (result.showToast) {
            // SUCCESS maps to the updated text, NO_NEW_APPS to no new apps, NO_INTERNET to no
            // internet, and any other result to the error text.
            int message = result.result == AppAds.AppAdsResultEnum.SUCCESS ? R.string.apps_page_updated
                    : result.result == AppAds.AppAdsResultEnum.NO_NEW_APPS ? R.string.apps_page_no_new_apps
                    : result.result == AppAds.AppAdsResultEnum.NO_INTERNET ? R.string.apps_page_no_internet
                    : R.string.apps_page_error;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateViews() {
        // Before the view exists there is no adapter to restyle; onCreateView builds one with the
        // current style.
        if (adapter != null) {
            adapter.updateStyle();
            adapter.notifyDataSetChanged();
        }
    }
}

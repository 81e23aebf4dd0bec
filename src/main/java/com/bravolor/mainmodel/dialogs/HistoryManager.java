/*
 * Shows a full-screen dialog listing the history entries recorded for one item, whose id arrives
 * in the fragment arguments. onCreate starts a background load through the database helper, while
 * onCreateDialog builds the views. Either one can finish first, so both share the adapter, list,
 * RecyclerView and empty-state fields. Whichever runs second attaches the adapter and shows or
 * hides the empty-state view. The close button only dismisses the dialog.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.mainmodel.others.GetItemsAsync;
import com.bravolor.model.R;

import java.util.List;

public class HistoryManager extends DialogFragment implements OnClickListener {

    /**
     * Argument key under which newInstance stores the item id and onCreate reads it back.
     */
    public static String KEY_ID = "item_key_id";


    /**
     * Set by the background load and read by onCreateDialog; both stay null until the load
     * delivers a non-null list.
     */
    HistoryManagerAdapter adapter;
    List<HistoryItem> historyItems;

    /**
     * Empty-state view, made visible only when the loaded list has zero entries.
     */
    View resultLayout;
    RecyclerView recyclerView;

    DatabaseHelper databaseHelper;
    int itemId;

    ComponentBox host;
    private Listener listener;


    public interface Listener {
        void onAcceptedEvent();
    }


    /**
     * The id travels in the arguments Bundle rather than a field, so it is still available when
     * the framework recreates the fragment.
     */
    public static HistoryManager newInstance(int id) {
        HistoryManager fragment = new HistoryManager();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Only button2 is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.button2)
        {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper must exist before the load starts, because doInBackground queries through it.
        databaseHelper = DatabaseHelper.newInstance(getActivity(), null);
        // Without arguments itemId keeps its default of 0, and the history query runs with 0.
        if (getArguments() != null) {
            itemId = getArguments().getInt(KEY_ID);
        }
        // doInBackground only fills historyItems; onPostExecute pushes the result into the views,
        // but only into those that onCreateDialog has already created.
        new GetItemsAsync() {
            @Override
            protected String doInBackground(String... strings) {
                historyItems = databaseHelper.getItemHistoryV2(itemId);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // If the fragment is no longer attached there is no context for the adapter, so
                // the result is dropped.
                if (getActivity() == null) return;
                if (historyItems != null) {
                    adapter = new HistoryManagerAdapter(getContext(), historyItems);
                    if (recyclerView != null)
                        recyclerView.setAdapter(adapter);
                   // For example, 3 entries hide the empty-state view (GONE), and 0 entries show
                   // it.
                   if (resultLayout != null)
                          resultLayout.setVisibility(historyItems.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }.execute("");

        // Logged once per onCreate, so a recreated fragment logs the launch again.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HISTORY_MANAGER, AnalyticHelper.ACTION.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.history_manager, null);
        // The cast requires the hosting activity to implement ComponentBox; any other activity
        // throws ClassCastException here.
        host = (ComponentBox) getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        resultLayout = view.findViewById(R.id.result_layout);
        ImageView imageView = view.findViewById(R.id.result_image_view);
        imageView.setColorFilter(Configuration.getPrimaryColor(getActivity()));
        view.findViewById(R.id.button2).setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // This covers the case where the load finished before the dialog was built; otherwise
        // onPostExecute attaches the adapter later.
        if (adapter != null)
            recyclerView.setAdapter(adapter);

        if (historyItems != null)
            resultLayout.setVisibility(historyItems.size() > 0 ? View.GONE : View.VISIBLE);


        // A plain titleless Dialog stretched to match the parent in both directions; touching
        // outside it cancels it.
        Dialog dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }


}

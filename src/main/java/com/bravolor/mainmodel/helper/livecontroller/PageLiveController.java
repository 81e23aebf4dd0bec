/*
 * A dialog that asks the user to update the app or move to another package, as chosen by
 * LiveController.init. The update type travels in the fragment arguments, is read in onCreate, and
 * decides which of two layouts onCreateDialog shows. The buttons open settings for a backup, a
 * stored or store URL for install or update, or the system uninstaller, and each click logs an
 * analytics event. Whether the user may skip the dialog is read from LiveController each time it
 * is built.
 */
package com.bravolor.mainmodel.helper.livecontroller;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.SettingActivity;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;

public class PageLiveController extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "page_live_controller";
    /**
     * The argument key under which newInstance stores the update type.
     */
    private static final String TYPE = "update_type";
    public static final int TYPE_VERSION_UPDATE = 1;
    public static final int TYPE_FULL_UPDATE = 2;

    /**
     * Holds TYPE_VERSION_UPDATE or TYPE_FULL_UPDATE. It stays 0 when no arguments were set, and
     * then both layouts are hidden.
     */
    private int type;

    /**
     * Passing the type through the arguments rather than a field lets it survive the system
     * recreating the fragment.
     */
    public static PageLiveController newInstance (int updateType) {
        PageLiveController pageLiveController = new PageLiveController();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, updateType);
        pageLiveController.setArguments(bundle);
        return pageLiveController;
    }

    /**
     * Opens SettingActivity on top of the dialog, which stays shown.
     */
    private void backup () {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the stored live URL, or the store page for the live package id when no URL is stored.
     * If no app can open the link, nothing happens.
     */
    private void install () {
        String url = LiveController.getLiveUrl(getContext());
        if (url == null)
            url = "https://play.google.com/store/apps/details?id=" + LiveController.getLivePackageId(getContext());

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Asks the system to uninstall this app's own package; any failure is only printed.
     */
    private void uninstall () {
        try {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
            intent.setData(packageUri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same link as install: the stored URL, or the store page of the stored package id.
     */
    private void update () {
        String url = LiveController.getLiveUrl(getContext());
        if (url == null)
            url = "https://play.google.com/store/apps/details?id=" + LiveController.getLivePackageId(getContext());

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Each action runs before its event is logged. Only not_now dismisses the dialog, so it stays
     * open after the other buttons.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backup) {
            backup();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.BACKUP, getContext());
        } else if (view.getId() == R.id.install) {
            install();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.INSTALL, getContext());
        } else if (view.getId() == R.id.uninstall) {
            uninstall();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.UNINSTALL, getContext());
        } else if (view.getId() == R.id.update) {
            update();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.UPDATE, getContext());
        } else if (view.getId() == R.id.not_now) {
            dismiss();
            AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.SKIP, getContext());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // newInstance always sets the arguments; a fragment created another way keeps type 0.
        if (getArguments() != null)
            type = getArguments().getInt(TYPE);

        super.onCreate(savedInstanceState);

        // Logged on every creation of the fragment, including when the system recreates it.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.LIVE_CONTROLLER, AnalyticHelper.ACTION.OPEN, getContext());
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.live_controller, null);
        view.findViewById(R.id.backup).setOnClickListener(this);
        view.findViewById(R.id.install).setOnClickListener(this);
        view.findViewById(R.id.uninstall).setOnClickListener(this);
        view.findViewById(R.id.update).setOnClickListener(this);
        view.findViewById(R.id.not_now).setOnClickListener(this);
        // For a known type exactly one layout is visible: the full-update layout for a package
        // move, the version-update layout for a newer build.
        view.findViewById(R.id.full_update_layout).setVisibility(type == TYPE_FULL_UPDATE ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.version_update_layout).setVisibility(type == TYPE_VERSION_UPDATE ? View.VISIBLE : View.GONE);
        // Backup is disabled, not hidden, when the app has no backup support.
        if (!Configuration.isSupportBackup(getContext())) {
            view.findViewById(R.id.backup).setEnabled(false);
            view.findViewById(R.id.backup_text).setEnabled(false);
        }
        // When the prompt is not cancelable, neither the not-now button nor a touch outside can
        // close it. The back key follows the setCancelable call made in LiveController.init.
        view.findViewById(R.id.not_now).setVisibility(LiveController.isCancelable(getContext()) ? View.VISIBLE : View.GONE);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(LiveController.isCancelable(getContext()));
        // The dialog spans the full width and its height fits the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }
}

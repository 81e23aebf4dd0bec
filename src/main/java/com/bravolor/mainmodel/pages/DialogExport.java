/*
 * Exports a chosen set of items, either as a text file shared through a content Uri or as plain
 * shared text. The ids come in through newInstance's argument bundle and are read in onCreate.
 * Each share button starts a GetItemsAsync that loads the items from DatabaseHelper off the main
 * thread, builds one string, and hands it on. isBusy blocks a second export until onPostExecute
 * clears it, and on Android M and above the file route first asks for the storage write permission
 * and resumes in onRequestPermissionsResult once it is granted.
 */
package com.bravolor.mainmodel.pages;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.others.GetItemsAsync;
import com.bravolor.model.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DialogExport extends DialogFragment implements View.OnClickListener {
    interface Listener {
        void onAcceptedEvent();
    }

    /**
     * Bundle key under which newInstance stores the id array and onCreate reads it back.
     */
    public static String KEY_ID = "item_key_id";
    public static String KEY_ACTION_TYPE = "action_type";
    ImageView closeButton;
    ProgressBar progressBar;
    DatabaseHelper databaseHelper;
    /**
     * Stays null when the fragment has no arguments; onCreateDialog uses its length for the
     * description text.
     */
    int[] itemIds;
    private Listener listener;

    public String text = "";
    /**
     * Guard shared by both export paths: set on the main thread before a task starts and cleared
     * in that task's onPostExecute.
     */
    boolean isBusy = false;

    TextView descriptionView;
    CheckBox checkBox, includeNotesCheckBox;
    /**
     * Both are set by saveToFile and read right after it to build the share Uri, so they always
     * point at the most recent file.
     */
    String fileName, filePath;
    /**
     * The host, kept for an export that runs on after the dialog is closed.
     */
    Activity activity;

    private void closeDialog() {
        getDialog().dismiss();
    }

    /**
     * The ids travel in the arguments bundle rather than a field, so they are still there if the
     * system recreates the fragment.
     */
    public static DialogExport newInstance(int[] items) {
        DialogExport exportDialog = new DialogExport();
        Bundle bundle = new Bundle();
        bundle.putIntArray(KEY_ID, items);
        exportDialog.setArguments(bundle);

        return exportDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            closeDialog();
        }
        else if (view.getId() == R.id.export_dialog_button_share_file) {
            shareFile();
        }
        else if (view.getId() == R.id.export_dialog_button_share_text) {
            shareText();
        }
    }

    /**
     * From M onward the storage write permission must be granted at runtime; if it is missing, a
     * request is made and the export goes on in onRequestPermissionsResult only if the user grants
     * it. Below M the file export starts at once.
     */
    private void shareFile() {
        // request permission
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // This request code is the one onRequestPermissionsResult checks for.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1990);
            }
            else{
                shareFileProcess();
            }
        } else {
            shareFileProcess();
        }
    }

    private void shareFileProcess() {
        // A tap while an export is running is ignored, so quick repeated taps start only one task.
        if (isBusy) {
            return;
        }

        isBusy = true;
        // Export file
        final boolean checkedOnly = checkBox.isChecked();
        final boolean includeNotes = checkedOnly && includeNotesCheckBox.isChecked();
        new GetItemsAsync() {
            List<DictItem> items;

            @Override
            protected String doInBackground(String... strings) {
                String string = "";

                items = databaseHelper.getItems(itemIds, checkedOnly, includeNotes);
                for (DictItem item : items) {
                    // Without checkedOnly each item gives just its title line; with it, each item
                    // gives its title, a dashed rule, its rawDescription and two blank lines. For
                    // example, items A and B unchecked give "A\nB\n".
                    if (! checkedOnly) {
                        string += item.title + "\n";
                    }else {
                        string += item.title + "\n" + "----------" + "\n" +  item.rawDescription + "\n\n\n";
                    }
                }
                // When no items come back, the string stays empty, so no file is written and
                // nothing is shared; only the progress bar shows and hides.
                if (! string.isEmpty()) {
                    // A footer with the app name and a store link built from the package name goes
                    // after the exported items.
                    string += "\n\n" + activity.getResources().getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

                    // An empty result means success; otherwise it holds the exception message,
                    // which is shown as a toast below.
                    final String error = saveToFile(string);
                    if (error.isEmpty()) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The file is shared as a content Uri from FileProvider under this
                        // authority, and the read-permission flag lets the receiving app open it.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.bravolor.model.fileprovider", new File(filePath + fileName)));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        //noinspection TryWithIdenticalCatches
                        try {
                            // The chooser starts from the background thread, and any failure to
                            // start it is caught, so the task still reaches onPostExecute and
                            // clears isBusy.
                            activity.startActivity(Intent.createChooser(shareIntent, ""));
                        } catch (android.content.ActivityNotFoundException ex) {

                        } catch (Exception e) {

                        }
                    }
                    else {
                        // toasts must be shown from the main thread
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Hides the progress bar and releases the busy guard on the main thread, whichever
                // path the background work took.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                isBusy = false;
            }
        }.execute("");

        // Logged as soon as the task is started, before the file is written or shared.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.EXPORT_DIALOG, AnalyticHelper.ACTION.SHARE_FILE, getContext());
    }

    /**
     * Loads and formats items just as shareFileProcess does, but passes the text to Helper.share,
     * so no file or storage permission is needed.
     */
    private void shareText() {
        if (isBusy) {
            return;
        }

        isBusy = true;
        final boolean checkedOnly = checkBox.isChecked();
        final boolean includeNotes = checkedOnly && includeNotesCheckBox.isChecked();
        new GetItemsAsync() {
            List<DictItem> items;

            @Override
            protected String doInBackground(String... strings) {
                String string = "";

                items = databaseHelper.getItems(itemIds, checkedOnly, includeNotes);
                for (DictItem item : items) {
                    if (! checkedOnly) {
                        string += item.title + "\n";
                    }else {
                        string += item.title + "\n" + "----------" + "\n" +  item.rawDescription + "\n\n\n";
                    }
                }
                if (! string.isEmpty()) {
                    Helper.share(string, activity);
                    // Logged from the background thread only when there was text to share;
                    // SHARE_TEXT below is logged on every start.
                    AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.EXPORT_DIALOG, AnalyticHelper.ACTION.SHARE, getContext());
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                isBusy = false;
            }
        }.execute("");

        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.EXPORT_DIALOG, AnalyticHelper.ACTION.SHARE_TEXT, getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database helper and the id array must be ready before either export can run, since
        // both tasks read them.
        databaseHelper = DatabaseHelper.newInstance(getActivity(), null);
        if (getArguments() != null) {
            itemIds = getArguments().getIntArray(KEY_ID);
        }

        // Logged in every onCreate, so a fragment recreated by the system logs LAUNCH again.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.EXPORT_DIALOG, AnalyticHelper.ACTION.LAUNCH, getContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.export_dialog, null);

        view.findViewById(R.id.export_dialog_button_share_file).setOnClickListener(this);
        view.findViewById(R.id.export_dialog_button_share_text).setOnClickListener(this);
        // When Configuration reports that the storage write permission is not added, the file
        // button is hidden and only text sharing remains.
        if (! Configuration.isAddedWriteExternalStoragePermission(getContext())) {
            view.findViewById(R.id.export_dialog_button_share_file).setVisibility(View.GONE);
        }

        closeButton = view.findViewById(R.id.close_btn);
        descriptionView = view.findViewById(R.id.export_dialog_description);
        checkBox = view.findViewById(R.id.export_dialog_checkbox);
        includeNotesCheckBox = view.findViewById(R.id.export_dialog_include_notes_checkbox);
        progressBar = view.findViewById(R.id.progressBar);
        // The number of ids fills the count placeholder in the description string; for example,
        // three ids give "3".
        descriptionView.setText(String.format(getString(R.string.export_dialog_selected_items), String.valueOf(itemIds.length)));
        // Notes go with the checked-only export, so unchecking the first box also unchecks and
        // disables the notes box, which keeps includeNotes false.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    includeNotesCheckBox.setEnabled(true);
                }
                else {
                    includeNotesCheckBox.setChecked(false);
                    includeNotesCheckBox.setEnabled(false);
                }
            }
        });
        closeButton.setOnClickListener(this);

        // A plain Dialog with no title and a transparent window, so the inflated layout draws its
        // own background, and with window animations from the DialogAnimation style.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the request made in shareFile; a denial, or an empty result when the
        // request is cancelled, leaves the export unstarted.
        if (requestCode == 1990) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                shareFileProcess();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The close button grows from nothing to full size around its centre over 200 ms, starting
        // 400 ms after resume, and overshoots slightly before it settles.
        Animation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(200);
        scale.setStartOffset(400);
        scale.setInterpolator(getActivity(),android.R.anim.overshoot_interpolator);
        if (closeButton!=null) closeButton.startAnimation(scale);
    }

    /**
     * Writes the data to a new timestamped file and returns an empty string on success or the
     * exception's message on failure. It sets fileName and filePath as it goes, which the share
     * step then reads.
     */
    public String saveToFile(String data) {
        // The time pattern follows the device's 12/24-hour setting, and dashes stand in for the
        // colons a clock would show.
        String dtFormat = "dd-MM-yyyy HH-mm-ss";
        if (!DateFormat.is24HourFormat(activity)) {
            dtFormat = "dd-MM-yyyy hh-mm-ss a";
        }
        fileName = "export_data_" + new SimpleDateFormat(dtFormat).format(new Date()) + ".txt";
        // The folder is the external storage root, then the package name, then temp.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getPackageName() + "/temp/";
        try {
            File folder = new File(filePath);
            // mkdirs' result is not checked; if the folder cannot be made, the file calls below
            // throw and their message is returned.
            folder.mkdirs();

            File file = new File(filePath + fileName);
            if (! file.exists()) {
                file.createNewFile();
            }

            // The stream opens in append mode, so two exports in the same second share one name
            // and the second one's data goes after the first's.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
                // getBytes() encodes with the platform's default charset.
                fileOutputStream.write(data.getBytes());
            }

            return "";
        }
        catch (FileNotFoundException e) {
            return e.getMessage();
        }
        catch (IOException e) {
            return e.getMessage();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

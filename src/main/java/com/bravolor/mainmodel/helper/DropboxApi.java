package com.bravolor.mainmodel.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.dropboxstub.DropboxStub;
import com.bravolor.model.R;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backup and restore through the user's Dropbox with the Dropbox Core SDK. Sign-in runs in the
 * SDK's AuthActivity; the token it hands back is kept until revokeToken. The backup file goes to
 * the root of the app's Dropbox folder under its own name, and a restore downloads that name into
 * the cache folder and hands the file to mCallback.
 */
public class DropboxApi {

    public interface Callback {
        void onDownloadComplete(File file);
    }

    public enum ACTION {
        BACKUP, RESTORE
    }

    /**
     * The app's Dropbox app key. AndroidManifest.xml registers AuthActivity for the scheme
     * "db-" + APP_KEY, which the SDK checks before it signs in.
     */
    private static final String APP_KEY = "model-app-key";
    private static final String PREFS_NAME = "dropbox_preferences";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";

    /**
     * Set by the host activity before a DropboxApi is created; sign-in starts from it and the
     * results show on it.
     */
    public static AppCompatActivity activity;
    public static Callback mCallback;

    private File file;
    /**
     * The action that waits for sign-in. onResume runs it once the SDK hands back a token; it is
     * null otherwise, so a stale sign-in result is never picked up again after revokeToken.
     */
    private ACTION pendingAction;

    private static SharedPreferences getPreferences() {
        return activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getToken() {
        return getPreferences().getString(KEY_ACCESS_TOKEN, null);
    }

    public static boolean tokenExists() {
        return getToken() != null;
    }

    private static DbxClientV2 getClient(String token) {
        DbxRequestConfig config = DbxRequestConfig.newBuilder(activity.getPackageName())
            .withHttpRequestor(Boolean.getBoolean("dropbox.stub") ? DropboxStub.get() : StandardHttpRequestor.INSTANCE)
            .build();
        return new DbxClientV2(config, token);
    }

    /**
     * The file that a BACKUP uploads.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Runs the action at once when a token is kept; otherwise it signs in first and the action
     * runs from onResume when the sign-in activity returns.
     */
    public void init(ACTION action) {
        String token = getToken();
        if (token == null) {
            pendingAction = action;
            Auth.startOAuth2Authentication(activity, APP_KEY);
        } else {
            run(action, token);
        }
    }

    /**
     * Called from the host's onResume. After a sign-in this keeps the token the SDK returned and
     * runs the waiting action; a cancelled sign-in drops the action.
     */
    public void onResume() {
        if (pendingAction == null)
            return;
        ACTION action = pendingAction;
        pendingAction = null;
        String token = Auth.getOAuth2Token();
        if (token != null) {
            getPreferences().edit().putString(KEY_ACCESS_TOKEN, token).apply();
            run(action, token);
        }
    }

    /**
     * Forgets the token at once and revokes it on Dropbox in the background.
     */
    @SuppressLint("StaticFieldLeak")
    public void revokeToken() {
        final String token = getToken();
        getPreferences().edit().remove(KEY_ACCESS_TOKEN).apply();
        if (token == null)
            return;
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    getClient(token).auth().tokenRevoke();
                } catch (DbxException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute("");
    }

    private void run(ACTION action, String token) {
        if (action == ACTION.BACKUP)
            upload(token);
        else if (action == ACTION.RESTORE)
            download(token);
    }

    @SuppressLint("StaticFieldLeak")
    private void upload(final String token) {
        final File uploadFile = file;
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try (InputStream in = new FileInputStream(uploadFile)) {
                    getClient(token).files().uploadBuilder("/" + uploadFile.getName())
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
                    return true;
                } catch (DbxException | IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                Toast.makeText(activity, uploaded ? R.string.preference_backup_successful : R.string.preference_backup_fail, Toast.LENGTH_LONG).show();
            }
        }.execute("");
    }

    @SuppressLint("StaticFieldLeak")
    private void download(final String token) {
        final String name = activity.getPackageName() + ".backup";
        final File downloadFile = new File(activity.getCacheDir(), name);
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try (OutputStream out = new FileOutputStream(downloadFile)) {
                    getClient(token).files().download("/" + name).download(out);
                    return true;
                } catch (DbxException | IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                if (downloaded)
                    mCallback.onDownloadComplete(downloadFile);
                else
                    Toast.makeText(activity, R.string.preference_restore_fail, Toast.LENGTH_LONG).show();
            }
        }.execute("");
    }
}

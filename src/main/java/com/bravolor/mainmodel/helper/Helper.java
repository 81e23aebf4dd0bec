package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bravolor.mainmodel.others.MyTagHandler;
import com.bravolor.model.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Small app-wide helpers: HTML text, the dictionary bodies, sharing, contact and store links,
 * confirmation dialogs and device checks.
 */
public class Helper {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, new MyTagHandler());
        }
        return Html.fromHtml(html, null, new MyTagHandler());
    }

    /**
     * The dictionary bodies are gzip-compressed UTF-8 text (when R.bool.compressor_support is
     * true); this gives back the text.
     */
    public static String decompress(byte[] compressed) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 4);
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }

    /**
     * Opens the share chooser with the text. Only starts an activity, so it may be called from a
     * worker thread.
     */
    public static void share(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares data that may hold HTML markup (as a notification brings it) as plain text.
     */
    public static void shareCleanData(String data, Activity activity) {
        share(fromHtml(data).toString().trim(), activity);
    }

    /**
     * Opens an e-mail to the developer; the subject names the app and the screen it came from.
     */
    public static void contact(Activity activity, String from) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.config_contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " (" + from + ")");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n--\n" + activity.getPackageName() + " " + version
                + ", Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application can handle this request.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the app's store page: the store app if there is one, else the web page.
     */
    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(activity, "No application can handle this request.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks to confirm an action and runs onConfirm on yes. Adding (isAdd) needs no confirmation
     * and runs at once, unless alwaysAsk is set.
     *
     * @param messageRes the question
     * @param titleRes   a title, or 0 for none
     */
    public static void promptConfirmationDialog(@StringRes int messageRes, @StringRes int titleRes, Context context,
                                                boolean alwaysAsk, boolean isAdd,
                                                final DialogInterface.OnClickListener onConfirm) {
        if (isAdd && !alwaysAsk) {
            if (onConfirm != null) {
                onConfirm.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageRes);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setPositiveButton(android.R.string.yes, onConfirm)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The colour a theme attribute gives in the context's theme.
     */
    public static int getColorFromAttr(Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return 0;
        }
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean externalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The search text in the form the dictionary's search titles have: trimmed, lower case,
     * ё read as е, without Arabic diacritics (U+064B..U+0652, U+0670) and tatweel (U+0640).
     */
    public static String clearSearchText(String text, Context context) {
        if (text == null) {
            return "";
        }
        Locale locale = LanguageManager.getCurrentLocale(context);
        // lower-cased in the app's language first, then in the form the database searches
        return DatabaseHelper.searchForm(text.toLowerCase(locale != null ? locale : Locale.getDefault()));
    }
}

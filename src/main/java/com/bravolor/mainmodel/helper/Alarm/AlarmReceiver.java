/*
 * Turns a fired reminder alarm into a notification that shows one dictionary entry, and registers
 * all alarms again after the device boots. onReceive loads the AlarmItem named by the intent's
 * alarm id and checks that it is enabled and due today. It then raises the alarm's stored count,
 * builds a word source list from its AlarmSource, and asks DatabaseHelper for a random item from
 * that list. The item's title and body are rendered as HTML and passed to showNotification, which
 * a tap opens in the given activity with the item and alarm ids as extras.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ja.lingo.readers.dsl.DslConverter;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default" ;

    /**
     * Posts one high-priority notification that plays the default sound and is removed when
     * tapped; a tap launches cls with itemId, alarmId and a FROM_NOTIFICATION flag.
     */
    public static void showNotification (Context context, int itemId, int alarmId, Class<?> cls, Spanned text, String title) {
        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName() + ".reminder";
        int importance;
        // Notification channels exist only from Android O on. Calling createNotificationChannel
        // again with the same id keeps the existing channel rather than failing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.reminder_dialog_title), importance);
            notificationChannel.setDescription(context.getString(R.string.reminder_dialog_title));
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setColor(Configuration.getPrimaryColor(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);

        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A unique action stops this PendingIntent from matching an earlier one. With request code
        // 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras would share one
        // PendingIntent, and an older notification would then open the newest item.
        intent.setAction("reminder_" + alarmId + "_" + System.currentTimeMillis());
        intent.putExtra(AlarmItem.ITEM_ID, itemId);
        intent.putExtra(AlarmItem.ALARM_ID, alarmId);
        intent.putExtra("FROM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        // The notification id is alarmId offset by 10000, so alarm 3 posts as 10003. A later
        // firing of the same alarm replaces its still-visible notification instead of adding
        // another.
        mNotificationManager.notify(alarmId + 10000, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final AlarmController alarmController = new AlarmController(context);
        // After boot every scheduled alarm is gone, so all of them are registered again and
        // nothing else is done for this broadcast.
        if (intent != null && intent.getAction() != null && context != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmController.registerAlarms(context);
            return;
        }

        // Broadcasts that carry no alarm id are ignored.
        if (!intent.hasExtra(AlarmItem.ALARM_ID))
            return;

        int alarmId = intent.getExtras().getInt(AlarmItem.ALARM_ID);
        AlarmItem alarmItem = alarmController.getAlarmItem(alarmId);
        // A deleted or disabled alarm is cancelled so that it stops firing.
        if (alarmItem == null || !alarmItem.enabled) {
            AlarmController.cancelAlarm(context, alarmId);
            return;
        }

        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), so selectedDays must
        // hold these values. On a day that is not selected, the alarm fires but shows nothing.
        if (!alarmItem.selectedDays.contains(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)))
            return;

        // The count is saved before a word is chosen, so it rises even when no item is found
        // below.
        alarmItem.count++;
        alarmController.updateAlarmItemCount(alarmItem);

        DatabaseHelper databaseHelper = DatabaseHelper.newInstance(context, null);
        List<WordGenerator.SourceItem> sourceItemList = new ArrayList<>();
        // Only the first non-null set is used, in the order favorite, history, bookmark, random.
        // An alarm whose sets are all null leaves the list empty, and nothing is shown.
        if (alarmItem.sourceSet.getFavoriteSet() != null)
            sourceItemList.add(new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE));
        else if (alarmItem.sourceSet.getHistorySet() != null)
            sourceItemList.add(new WordGenerator.HistorySourceItem());
        else if (alarmItem.sourceSet.getBookmarkSet() != null) {
            WordGenerator.CustomSourceItem customSourceItem = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.BOOKMARK);
            customSourceItem.set.addAll(alarmItem.sourceSet.getBookmarkSet().bookmarks);
            sourceItemList.add(customSourceItem);
        } else if (alarmItem.sourceSet.getRandomSet() != null) {
            // In category mode the random source is limited to the alarm's categories, or to an
            // empty set when they are null. Otherwise it draws from all entries of the stored
            // language.
            if (Configuration.isCategoryModeEnabled(context)) {
                WordGenerator.CustomSourceItem customSourceItem = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.CATEGORY);
                if (alarmItem.sourceSet.getRandomSet().categories != null)
                    customSourceItem.set.addAll(alarmItem.sourceSet.getRandomSet().categories);

                sourceItemList.add(customSourceItem);
            }
            else {
                WordGenerator.SourceItem sourceItem = new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL);
                sourceItem.language = alarmItem.sourceSet.getRandomSet().language;
                sourceItemList.add(sourceItem);
            }
        }

        if (sourceItemList.size() == 0) return;

        Configuration.setLastDescriptionSource(context, -1);

        // A negative id means no entry could be picked from the sources.
        int itemId = databaseHelper.generateId(sourceItemList, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, -1);
        if (itemId < 0) return;
        DictItem item = databaseHelper.getItem(itemId, false, false);

        if (item == null) return;

        String body;
        // Bodies are decompressed only when the build supports compression and the entry is
        // neither edited nor user-added. If decompression fails, the notification shows the title
        // instead.
        if (context.getResources().getBoolean(R.bool.compressor_support) && !item.isEdited && !item.isAdded)
            try {
                body = Helper.decompress(item.body);
            } catch (Exception e) {
                e.printStackTrace();
                body = item.title;
            }
        else
            body = new String(item.body);
        // A blank body skips the DSL conversion.
        if (!body.trim().isEmpty())
            body = new DslConverter(context).convertBody(item.title, body);

        String extraLabel = "";
        // Adds the entry's category in italics under its title when category mode is on.
        if (Configuration.isCategoryModeEnabled(context) && item.categoryItem != null)
            extraLabel = "<i>(" + item.categoryItem.title + ")</i><br>";

        String alarmTitle = context.getString(R.string.reminder_dialog_title) + ": " + alarmItem.title;

        // The text is the bold title, then the optional category line, then the body. For example,
        // a rendered result of 150 characters is cut to its first 100 with their styling kept,
        // plus "...", giving 103.
        Spanned text = Html.fromHtml("<b>" + item.title + "</b><br>" + extraLabel + body);

        // The 100-character limit counts the text that shows.
        if (text.length() > 100)
            text = new SpannableStringBuilder(text, 0, 100).append("...");

        showNotification(context, itemId, alarmId, MainActivity.class, text, alarmTitle);
    }
}

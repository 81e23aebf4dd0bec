/*
 * Adds a reminder on tab 11 and follows it through. A time picker is set to 9:30, five of the
 * initially ticked weekdays are unticked, and favourites is chosen as the source. The test then
 * checks the stored AlarmItem and the row's texts, and that the switch cancels and re-arms the
 * alarm. It also checks that the alarm's saved broadcast, handed straight to AlarmReceiver, posts
 * a notification that opens the favourite entry. Last, it edits the days so that today is excluded
 * and checks that the same broadcast posts nothing. choose and ok act on the latest shown dialog,
 * so the calls must follow the order in which the dialogs appear.
 */
package com.bravolor.mainmodel.pages;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmReceiver;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderPageTest {

    @Test
    public void reminderAddedSwitchedAndNotified() throws Exception {
        MainActivity activity = PagesSupport.mainActivity(11);
        ReminderPage page = PagesSupport.page(activity, ReminderPage.class);
        RecyclerView list = page.getView().findViewById(R.id.reminder_recycler_view);
        AlarmController controller = new AlarmController(activity);
        // The row count is compared with this value, not with a fixed number.
        int before = list.getAdapter().getItemCount();

        int favourite = 7;
        // Entry 7 becomes a favourite first; the notification's content Intent must later carry
        // this id.
        DatabaseHelper.newInstance(activity, null).updateFavorite(favourite, true);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.reminder_add));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the days start all ticked: today and tomorrow stay (the list runs Monday to Sunday)
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        List<String> kept = new ArrayList<>();
        // List position day is the Calendar day (day + 1) % 7 + 1, the index that getShortWeekdays
        // uses: position 0 gives 2 (Monday), position 6 gives 1 (Sunday). If today is Sunday,
        // positions 6 and 0 stay and kept reads Monday, Sunday in the list's order, which the
        // row's label must match.
        for (int day = 0; day < 7; day++) {
            if (day != today && day != (today + 1) % 7) choose(day);
            else kept.add(names[(day + 1) % 7 + 1]);
        }
        // Confirms the days; the source list then becomes the latest dialog.
        ok();
        choose(1); // favourites
        ok();
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // The new reminder is expected first in the controller's items and in the first row below.
        AlarmItem item = controller.getAlarmItems().get(0);
        assertEquals(9, item.hour);
        assertEquals(30, item.minute);
        assertTrue(item.enabled && AlarmController.hasAlarm(activity, item.id));
        // A measure and layout pass makes the RecyclerView create its child rows, which getChildAt
        // needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(String.join(", ", kept), ((TextView) list.getChildAt(0).findViewById(R.id.days_of_week)).getText().toString());
        assertEquals(activity.getString(R.string.create_set_dialog_set) + ": " + activity.getString(R.string.flashcard_set_favorite),
                ((TextView) list.getChildAt(0).findViewById(R.id.source)).getText().toString());

        SwitchCompat onOff = list.getChildAt(0).findViewById(R.id.SwitchCompat);
        onOff.performClick();
        // A switch click both clears enabled in storage and cancels the scheduled alarm; the
        // second click restores both.
        assertFalse(controller.getAlarmItem(item.id).enabled || AlarmController.hasAlarm(activity, item.id));
        onOff.performClick();
        assertTrue(controller.getAlarmItem(item.id).enabled && AlarmController.hasAlarm(activity, item.id));

        // the alarm's broadcast posts a notification that opens an entry
        Intent broadcast = null;
        // The broadcast is picked from AlarmManager's scheduled alarms by the saved Intent's
        // ALARM_ID and then delivered directly, without waiting for its time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra(AlarmItem.ALARM_ID, -1) == item.id) broadcast = intent;
        }
        new AlarmReceiver().onReceive(activity, broadcast);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm id plus 10000, e.g. alarm 3 posts as 10003.
        Notification notification = shadowOf(notifications).getNotification(item.id + 10000);
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.reminder_dialog_title) + ": " + item.title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("["));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(favourite, open.getIntExtra(AlarmItem.ITEM_ID, -1));

        // edited to tomorrow and the day after, it posts nothing today
        list.getChildAt(0).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A row click reopens the time picker, which is kept as it is, and then the day dialog.
        // Unticking today and ticking the day after tomorrow leaves tomorrow and the next day:
        // with today Sunday (6), Sunday is unticked and Tuesday (1) ticked, leaving Monday and
        // Tuesday.
        choose(today);
        choose((today + 2) % 7);
        ok();
        ok(); // the source stays favourites
        // Clears the earlier notification, so that only a new post could be found afterwards.
        notifications.cancelAll();
        new AlarmReceiver().onReceive(activity, broadcast);
        assertNull(shadowOf(notifications).getNotification(item.id + 10000));
        assertTrue(controller.getAlarmItem(item.id).sourceSet.getFavoriteSet() != null);
    }

    /**
     * Clicks the given position in the latest dialog's list, with the row view built through the
     * adapter so that no layout pass is needed.
     */
    static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Idling after the positive button lets the next dialog show before the following choose reads
     * the latest one.
     */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PagesSupport.idle();
    }
}

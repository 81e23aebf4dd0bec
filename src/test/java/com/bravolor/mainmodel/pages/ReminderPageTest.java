package com.bravolor.mainmodel.pages;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        int before = list.getAdapter().getItemCount();

        page.onOptionsItemSelected(new RoboMenuItem(R.id.reminder_add));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PagesSupport.idle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
        AlarmItem item = controller.getAlarmItems().get(0);
        assertEquals(9, item.hour);
        assertEquals(30, item.minute);
        assertTrue(item.enabled && AlarmController.hasAlarm(activity, item.id));

        SwitchCompat onOff = list.getChildAt(0).findViewById(R.id.SwitchCompat);
        onOff.performClick();
        assertFalse(controller.getAlarmItem(item.id).enabled || AlarmController.hasAlarm(activity, item.id));
        onOff.performClick();
        assertTrue(controller.getAlarmItem(item.id).enabled && AlarmController.hasAlarm(activity, item.id));

        // the alarm's broadcast posts a notification that opens an entry
        Intent broadcast = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra(AlarmItem.ALARM_ID, -1) == item.id) broadcast = intent;
        }
        new AlarmReceiver().onReceive(activity, broadcast);
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(item.id + 10000);
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.reminder_dialog_title) + ": " + item.title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("["));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getIntExtra(AlarmItem.ITEM_ID, -1) > 0);
    }
}

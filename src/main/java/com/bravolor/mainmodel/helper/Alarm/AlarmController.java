/*
 * Keeps the list of reminder alarms as Gson JSON in a private preferences file and keeps
 * AlarmManager broadcasts to AlarmReceiver in line with that list. Instance methods load the list,
 * change it, save it, and schedule or cancel the matching daily repeating broadcast. Static
 * helpers do the scheduling, cancelling, presence check and start-up repairs. Each alarm's
 * PendingIntent uses request code 10000 plus its id, so scheduleAlarm, cancelAlarm and hasAlarm
 * must build the same code for the same alarm. Items are matched by id alone, through
 * AlarmItem.equals.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AlarmController {

    /**
     * Name of the preferences file; KEY_ALARM_ITEMS is the key inside it that holds the JSON
     * array.
     */
    private final static String KEY_PREFERENCE = "REMINDER_PREFERENCES";
    public final static String KEY_ALARM_ITEMS = "KEY_ALARM_ITEMS";

    private Context context;

    public AlarmController(Context context) {
        this.context = context;
    }

    /**
     * Schedules the alarm, with provided id and calendar, with coresponding intent info.
     */
    static void scheduleAlarm(Context context, int alarmId, @NonNull Calendar calendar) {

        // Any existing broadcast for this id is cancelled first, so only one repeating alarm per
        // id stays registered.
        if (hasAlarm(context, alarmId)) {
            cancelAlarm(context, alarmId); //Cancel
        }

        //Add alarm
        Intent intent = new Intent(context, AlarmReceiver.class);
        // PendingIntent matching compares request code and intent target but not extras, so
        // cancelAlarm's intent without this extra still finds this broadcast.
        intent.putExtra(AlarmItem.ALARM_ID, alarmId);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //Unique request number
        int requestCode = 10000 + alarmId;
        //Make sure not to overrite old intent be usign unique ids
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Enables the AlarmReceiver component before scheduling, without killing the app, so the
        // broadcast reaches it even if it was disabled.
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Fires at the calendar time and then roughly once a day; inexact repeating lets the
        // system shift each delivery. If there is no AlarmManager service, nothing is scheduled.
        if (am != null) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Cancel alarm by provided alarm id
     */
    public static void cancelAlarm(Context context, int alarmId) {
        // Rebuilds a PendingIntent with the same request code and target, then cancels it both in
        // AlarmManager and itself, so later hasAlarm calls return false. Flags 0 create a
        // PendingIntent when none exists, so both cancel calls always get an object.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int requestCode = 10000 + alarmId;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, AlarmReceiver.class), 0);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Check for bugs of alarms (ex. when a minute is 60)
     */
    public static void fixAlarmsBug(Context context) {
        AlarmController alarmController = new AlarmController(context);
        List<AlarmItem> alarmItems = alarmController.getAlarmItems();
        boolean hasBug = false;
        // Any minute outside 0 to 59 is replaced with a random value from 5 to 55. An enabled item
        // is rescheduled only if its broadcast is registered; a disabled one is cancelled. The
        // list is saved only if at least one item changed.
        for (AlarmItem item : alarmItems) {
            if (item.minute > 59 || item.minute < 0) {
                hasBug = true;
                item.minute = new Random().nextInt(51) + 5; // values between 5 - 55
                if (item.enabled) {
                    if (hasAlarm(context, item.id)) {
                        cancelAlarm(context, item.id);
                        scheduleAlarm(context, item.id, item.getCalendar());
                    }
                } else {
                    cancelAlarm(context, item.id);
                }
            }
        }

        if (hasBug)
            alarmController.save(alarmItems);
    }

    /**
     * Check whether this alarm already exists.
     */
    public static boolean hasAlarm(Context context, int alarmId) {
        final Intent notificationIntent = new Intent(context, AlarmReceiver.class);
        notificationIntent.putExtra(AlarmItem.ALARM_ID, alarmId);
        // FLAG_NO_CREATE returns null instead of creating one, so a non-null result means a
        // matching broadcast exists; the request code must equal scheduleAlarm's 10000 plus id.
        PendingIntent pd = PendingIntent.getBroadcast(context, alarmId + 10000, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        return pd != null;
    }

    /**
     * Runs once, guarded by the is_reminder_first_time_init flag, and adds two items that use a
     * random source. With an empty stored list, id 1 is at 15:xx and disabled, and id 2 is at
     * 12:xx and enabled.
     */
    public static void initAlarmsFirstTime(Context context) {
        if (!Configuration.getLastValue(context, "is_reminder_first_time_init", false)) {
            AlarmController alarmController = new AlarmController(context);

            // add first alarm
            AlarmItem alarmItem = new AlarmItem(alarmController.getNextId());
            alarmItem.title = context.getString(R.string.nav_reminder_title) + " " + alarmItem.id;
            alarmItem.is24hours = Configuration.is24HourFormat(context);
            alarmItem.hour = 15; // 3PM
            alarmItem.minute = new Random().nextInt(51) + 5; // values between 5 - 55
            alarmItem.selectedDays = Arrays.asList(2, 3, 4, 5, 6, 7, 1);
            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
            alarmItem.enabled = false; // first disable it?!
            // addAlarmItem saves before the second getNextId reads the list, so the second item
            // gets the next higher id.
            alarmController.addAlarmItem(alarmItem);

            // add second alarm
            alarmItem = new AlarmItem(alarmController.getNextId());
            alarmItem.title = context.getString(R.string.nav_reminder_title) + " " + alarmItem.id;
            alarmItem.is24hours = Configuration.is24HourFormat(context);
            alarmItem.hour = 12; // 12PM
            alarmItem.minute = new Random().nextInt(51) + 5; // values between 5 - 55
            alarmItem.selectedDays = Arrays.asList(2, 3, 4, 5, 6, 7, 1);
            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
            alarmItem.enabled = true;
            alarmController.addAlarmItem(alarmItem);

            // The flag is set only after both items are added.
            Configuration.setLastValue(context, "is_reminder_first_time_init", true);
        }
    }

    /**
     * Loads all alarm items
     */
    private List<AlarmItem> load() {
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        String value = preferences.getString(KEY_ALARM_ITEMS, null);

        Type type = new TypeToken<List<AlarmItem>>() {
        }.getType();
        // Gson returns null for a null string (nothing saved yet), and that becomes an empty,
        // modifiable list.
        List<AlarmItem> result = new Gson().fromJson(value, type);
        if (result == null) {
            return new ArrayList<>();
        }
        return result;
    }

    /**
     * Schedules enabled items that have no registered broadcast and cancels disabled ones. Enabled
     * alarms that are already registered keep their current schedule.
     */
    public static void registerAlarms(Context context) {
        AlarmController alarmController = new AlarmController(context);
        List<AlarmItem> alarmItems = alarmController.getAlarmItems();
        for (AlarmItem item : alarmItems) {
            if (item.enabled) {
                if (!hasAlarm(context, item.id)) {
                    scheduleAlarm(context, item.id, item.getCalendar());
                }
            } else {
                cancelAlarm(context, item.id);
            }
        }
    }

    /**
     * Saves all alarm items.
     */
    private void save(List<AlarmItem> alarmItems) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ALARM_ITEMS, new Gson().toJson(alarmItems));

        editor.apply();
    }

    /**
     * Adds new alarm and schedules it if it is enabled.
     */
    public void addAlarmItem(AlarmItem alarmItem) {
        // There is no check for an existing item with the same id, so adding one twice stores two
        // entries.
        List<AlarmItem> items = load();
        items.add(alarmItem);
        save(items);
        if (alarmItem.enabled)
            scheduleAlarm(context, alarmItem.id, alarmItem.getCalendar());
    }

    /**
     * Changes only the passed objects, not the stored list: an enabled item with no registered
     * broadcast is marked disabled, and disabled items are left as they are.
     */
    public void checkAlarmItemsStatus(List<AlarmItem> alarmItems) {
        for (AlarmItem alarmItem : alarmItems) {
            if (alarmItem.enabled) {
                alarmItem.enabled = hasAlarm(context, alarmItem.id);
            }
        }
    }

    public void clearAll() {
        List<AlarmItem> alarmItems = load();
        for (AlarmItem alarmItem : alarmItems) {
            cancelAlarm(context, alarmItem.id);
        }
        save(new ArrayList<>());
    }

    /**
     * Disables all alarms.
     */
    public void disableAll() {
        List<AlarmItem> alarmItems = load();
        for (AlarmItem alarmItem : alarmItems) {
            cancelAlarm(context, alarmItem.id);
            alarmItem.enabled = false;
        }
        save(alarmItems);
    }

    /**
     * Enables or Disables by provided status the mentioned alarm
     */
    public void enableAlarmItem(AlarmItem alarmItem, boolean status) {
        List<AlarmItem> alarmItems = load();
        // Items are matched by id, so the stored copy is updated even if other fields differ;
        // scheduling below uses the passed item's own hour and minute.
        if (alarmItems.contains(alarmItem)) {
            alarmItems.get(alarmItems.indexOf(alarmItem)).enabled = status;
        }
        save(alarmItems);

        if (status) {
            // An already registered broadcast is not rescheduled, so a changed time passed here
            // does not take effect.
            if (!hasAlarm(context, alarmItem.id)) {
                scheduleAlarm(context, alarmItem.id, alarmItem.getCalendar());
            }
        } else {
            cancelAlarm(context, alarmItem.id);
        }
    }

    /**
     * Enable all alarms.
     */
    public void enableAll() {
        List<AlarmItem> alarmItems = load();
        for (AlarmItem alarmItem : alarmItems) {
            // scheduleAlarm cancels any existing broadcast first, so every item is rescheduled
            // from its current hour and minute.
            scheduleAlarm(context, alarmItem.id, alarmItem.getCalendar());
            alarmItem.enabled = true;
        }
        save(alarmItems);
    }

    public AlarmItem getAlarmItem(int id) {
        List<AlarmItem> alarmItems = load();
        // An AlarmItem holding only the id works as the search key because equals and hashCode use
        // the id alone; returns null when no item has that id.
        if (alarmItems.contains(new AlarmItem(id))) {
            return alarmItems.get(alarmItems.indexOf(new AlarmItem(id)));
        }
        return null;
    }

    /**
     * Returns all avaliable alarm items
     */
    public List<AlarmItem> getAlarmItems() {
        List<AlarmItem> list = load();

        // Sorts by descending id, so the highest id comes first.
        Collections.sort(list, new Comparator<AlarmItem>() {
            @Override
            public int compare(AlarmItem o1, AlarmItem o2) {
                if (o1.id < o2.id)
                    return 1;
                else
                    return -1;
            }
        });

        return list;
    }

    /**
     * Generates an id sequence number for a alarm item.
     */
    public int getNextId() {
        // Returns one more than the highest stored id, or 1 for an empty list; ids {1, 4} give 5.
        // A freed id is reused only if it was the highest.
        int result = 0;
        List<AlarmItem> alarmItems = load();
        for (AlarmItem alarmItem : alarmItems) {
            if (result < alarmItem.id) {
                result = alarmItem.id;
            }
        }
        return ++result;
    }

    /**
     * Removes the first entry with this id, if there is one, and cancels its broadcast in either
     * case.
     */
    public void removeAlarmItem(int id) {
        List<AlarmItem> items = load();
        items.remove(new AlarmItem(id));
        save(items);
        cancelAlarm(context, id);
    }

    /**
     * Updates an mentioned alarm item.
     * If alarm is enabled, first delete and then add it.
     */
    public void updateAlarmItem(AlarmItem alarmItem) {
        // The stored count replaces the count on the passed item, and the replacement goes to the
        // end of the list. An item not yet stored is not added, but if enabled it is still
        // rescheduled.
        List<AlarmItem> items = load();
        if (items.contains(alarmItem)) {
            int count = items.get(items.indexOf(alarmItem)).count;
            items.remove(new AlarmItem(alarmItem.id));
            alarmItem.count = count;
            items.add(alarmItem);
        }

        if (alarmItem.enabled) { //If alarm is already enabled
            cancelAlarm(context, alarmItem.id);
            scheduleAlarm(context, alarmItem.id, alarmItem.getCalendar());
        }

        save(items);
    }

    /**
     * Replaces a stored alarm item, including its count, without rescheduling it.
     */
    public void updateAlarmItemCount(AlarmItem alarmItem) {
        // An id not in the stored list leaves the list unchanged; a replaced item moves to the
        // end.
        List<AlarmItem> items = load();
        if (items.contains(alarmItem)) {
            items.remove(new AlarmItem(alarmItem.id));
            items.add(alarmItem);
        }
        save(items);
    }
}

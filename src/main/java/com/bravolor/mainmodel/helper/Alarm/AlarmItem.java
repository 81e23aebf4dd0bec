/*
 * Holds one reminder alarm, which AlarmController stores as Gson JSON and schedules through
 * AlarmManager. Identity is the id alone: equals and hashCode ignore every other field, so an
 * AlarmItem built from just an id can look up, replace or remove a stored item. getCalendar turns
 * hour and minute into the next firing time, and SourceSet records which AlarmSource supplies the
 * alarm's content.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmItem {

    /**
     * Intent extra key under which AlarmController passes the alarm id to AlarmReceiver.
     */
    public final static String ALARM_ID = "alarm_id";
    public final static String ITEM_ID = "item_id_from_alarm";

    /**
     * Alarm title
     */
    public String title;

    /**
     * updateAlarmItem keeps the stored value of this count, while updateAlarmItemCount replaces it
     * with the passed one.
     */
    public int count = 0;

    /**
     * Is in 24 hours?
     */
    public boolean is24hours;
    /**
     * Selected minute.
     */
    public int minute;
    /**
     * Selected hour.
     */
    public int hour;
    /**
     * Alarm id.
     */
    public int id;
    /**
     * Alarm enable status.
     */
    public boolean enabled;
    /**
     * List of choosed repeating days.
     */
    public List<Integer> selectedDays;
    public SourceSet sourceSet;

    /**
     * Leaves title, selectedDays and sourceSet null; AlarmController uses it as an id-only key for
     * lookups.
     */
    public AlarmItem(int id) {
        this.id = id;
    }

    public AlarmItem(int id, String title) {
        this.id = id;
        this.title = title;
        selectedDays = new ArrayList<>();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly the AlarmItem class, so an instance of a subclass never compares equal.
        if (obj != null && AlarmItem.class == obj.getClass()) {
            AlarmItem compObj = (AlarmItem) obj;
            return id == compObj.id;
        }
        return false;
    }

    /**
     * Builds today's date at hour:minute and moves it a day ahead if that moment has already
     * passed. Example: id 61 at 15:20, called at 16:00, gives tomorrow at 15:20:02. Milliseconds
     * stay as the current time's.
     */
    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // For non-negative ids this gives seconds 0 to 58, so items sharing hour and minute fire
        // apart unless their ids differ by a multiple of 59.
        c.set(Calendar.SECOND, id % 59);

        if (c.before(now)) {
            c.add(Calendar.DATE, 1);
        }
        Log.v("alarmdev", "alarmdev: add alarm:#" + id + ". h:" + hour + " : m:" + minute + " : " + c.getTimeInMillis());

        return c;
    }

    /**
     * Pads to two digits, so 7 becomes "07"; there is no 12-hour conversion whatever is24hours
     * holds.
     */
    public String getHour() {
        return (hour < 10) ? "0" + hour : "" + hour;
    }

    public String getMinute() {
        return (minute < 10) ? "0" + minute : "" + minute;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class SourceSet {
        public AlarmSource.AlarmRandomSource randomSource;
        public AlarmSource.AlarmHistorySet historySource;
        public AlarmSource.AlarmFavoriteSet favoriteSource;
        public AlarmSource.AlarmBookmarkSource bookmarkSource;

        public SourceSet(AlarmSource.AlarmRandomSource randomSet) {
            this.randomSource = randomSet;
        }

        public SourceSet(AlarmSource.AlarmFavoriteSet favoriteSet) {
            this.favoriteSource = favoriteSet;
        }

        public SourceSet(AlarmSource.AlarmHistorySet historySet) {
            this.historySource = historySet;
        }

        public SourceSet(AlarmSource.AlarmBookmarkSource bookmarkSet) {
            this.bookmarkSource = bookmarkSet;
        }

        public AlarmSource.AlarmBookmarkSource getBookmarkSet() {
            return bookmarkSource;
        }

        public AlarmSource.AlarmFavoriteSet getFavoriteSet() {
            return favoriteSource;
        }

        public AlarmSource.AlarmHistorySet getHistorySet() {
            return historySource;
        }

        public AlarmSource.AlarmRandomSource getRandomSet() {
            return randomSource;
        }

        /**
         * Checks random, favorite, history and bookmark in that order and returns the first that
         * is set; if none is set, it returns Random.
         */
        public AlarmSource.SourceType source() {
            if (randomSource != null) {
                return AlarmSource.SourceType.Random;
            } else if (favoriteSource != null) {
                return AlarmSource.SourceType.Favorite;
            } else if (historySource != null) {
                return AlarmSource.SourceType.History;
            } else if (bookmarkSource != null) {
                return AlarmSource.SourceType.Bookmark;
            }
            return AlarmSource.SourceType.Random; // default
        }
    }
}

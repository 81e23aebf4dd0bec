/*
 * Lists the reminders kept by AlarmController and edits them through a chain of dialogs. Adding
 * and editing both run the time picker, then pickDays, then pickSource. Only the OK of the last
 * dialog saves to the controller, so cancelling an earlier step stores nothing. alarmItems is
 * refilled from the controller by reload after every save or removal. updateResultLayout then
 * swaps the list and the empty view by the item count.
 */
package com.bravolor.mainmodel.pages;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.AlarmAdapter;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmSource;
import com.bravolor.mainmodel.helper.Alarm.AlarmUtils;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Reminders page (11): the alarms of AlarmController. The switch turns one on or off, a tap
 * changes its time, days and source, a long press removes it, and the menu adds one.
 */
public class ReminderPage extends Page implements AlarmAdapter.Listener {

    /**
     * Created in onCreateView; every load, add, update, enable and remove goes through it.
     */
    private AlarmController alarmController;
    /**
     * Final list shared with the adapter; reload refills it in place, so the adapter's reference
     * stays valid.
     */
    private final List<AlarmItem> alarmItems = new ArrayList<>();
    private AlarmAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public int getFragmentId() {
        return 11;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_reminder, container, false);
        recyclerView = view.findViewById(R.id.reminder_recycler_view);
        emptyView = view.findViewById(R.id.reminder_empty);

        // The controller and adapter must exist before reload at the end of this method, which
        // uses both.
        alarmController = new AlarmController(getContext());
        adapter = new AlarmAdapter(getContext(), this, alarmItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // AlarmAdapter sets the row's click; the long press (remove) is added here.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View child) {
                // Every row that attaches gets the long-press listener, and the position is read
                // only when pressed, because RecyclerView reuses row views for other items.
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // getChildAdapterPosition gives a negative value for a row no longer
                        // bound, which removeAlarmItem ignores.
                        removeAlarmItem(recyclerView.getChildAdapterPosition(child));
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
        // Fills the list each time the view is created.
        reload();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.page_reminder_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.reminder_add) {
            addAlarmItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addAlarmItem() {
        // The picker opens at the current time, and the reminder is built only once a time is set.
        Calendar now = Calendar.getInstance();
        pickTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The default title ends with the id, so id 3 gives the reminder title followed by
                // " 3".
                int id = alarmController.getNextId();
                AlarmItem alarmItem = new AlarmItem(id, getString(R.string.nav_reminder_title) + " " + id);
                alarmItem.is24hours = Configuration.is24HourFormat(getContext());
                alarmItem.hour = hourOfDay;
                alarmItem.minute = minute;
                // All seven days are selected, in the same Monday-first order as pickDays, using
                // Calendar's numbers where Sunday is 1 and Monday 2.
                alarmItem.selectedDays = Arrays.asList(2, 3, 4, 5, 6, 7, 1);
                // Built the same way as the first option in pickSource.
                alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
                alarmItem.enabled = true;
                // isNew true makes pickSource add the reminder instead of updating one.
                pickDays(alarmItem, true);
            }
        });
    }

    /**
     * Asks the reminder's days, then its source, each from its current choice, and saves it.
     */
    private void pickDays(final AlarmItem alarmItem, final boolean isNew) {
        // Calendar day numbers listed Monday first; index i of names and checked always refers to
        // days[i].
        final int[] days = {2, 3, 4, 5, 6, 7, 1};
        String[] names = new String[days.length];
        // Pre-filled from the reminder's current days and changed by each tap, so OK reads the
        // final choices.
        final boolean[] checked = new boolean[days.length];
        for (int i = 0; i < days.length; i++) {
            names[i] = AlarmUtils.getWeekdayShortName(days[i], getContext());
            checked[i] = alarmItem.selectedDays.contains(days[i]);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.reminder_page_days)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A new list replaces the old one, in days order; with nothing checked, the
                    // reminder has no days.
                    alarmItem.selectedDays = new ArrayList<>();
                    for (int i = 0; i < days.length; i++) {
                        if (checked[i]) alarmItem.selectedDays.add(days[i]);
                    }
                    pickSource(alarmItem, isNew);
                }).show();
    }

    /**
     * A changed source is the chosen set: random as the first-run defaults make it, bookmarks all
     * of them.
     */
    private void pickSource(final AlarmItem alarmItem, final boolean isNew) {
        // Same order as labels: random, favourites, history, bookmarks.
        final AlarmItem.SourceSet[] sets = {new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2)),
                new AlarmItem.SourceSet(new AlarmSource.AlarmFavoriteSet()), new AlarmItem.SourceSet(new AlarmSource.AlarmHistorySet()),
                new AlarmItem.SourceSet(new AlarmSource.AlarmBookmarkSource(new ArrayList<Integer>()))};
        String[] labels = {getString(R.string.flashcard_set_random), getString(R.string.flashcard_set_favorite),
                getString(R.string.flashcard_set_history), getString(R.string.flashcard_set_bookmark)};
        // Searches from index 0 for the first option whose source() matches the reminder's, which
        // is preselected.
        int current = 0;
        while (sets[current].source() != alarmItem.sourceSet.source()) current++;
        // An array, so the lambda can store the tapped index; it keeps current until another label
        // is tapped.
        final int[] chosen = {current};
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.create_set_dialog_set)
                .setSingleChoiceItems(labels, current, (dialog, which) -> chosen[0] = which)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The set is replaced only when the kind changes. An existing bookmark set
                    // keeps its own list when bookmarks is chosen again, instead of taking the
                    // empty one.
                    if (sets[chosen[0]].source() != alarmItem.sourceSet.source()) alarmItem.sourceSet = sets[chosen[0]];
                    // Only here does the reminder reach the controller, as an add for a new
                    // reminder or an update otherwise.
                    if (isNew) alarmController.addAlarmItem(alarmItem);
                    else alarmController.updateAlarmItem(alarmItem);
                    reload();
                }).show();
    }

    private void removeAlarmItem(int position) {
        // Negative positions are ignored.
        if (position < 0) return;
        // Captured before the dialog, so confirming removes the pressed reminder by its id.
        final AlarmItem alarmItem = alarmItems.get(position);
        Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), true, false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alarmController.removeAlarmItem(alarmItem.id);
                        reload();
                    }
                });
    }

    private void pickTime(int hour, int minute, TimePickerDialog.OnTimeSetListener listener) {
        // The picker follows the 24-hour setting from Configuration.
        new TimePickerDialog(getContext(), listener, hour, minute, Configuration.is24HourFormat(getContext())).show();
    }

    private void reload() {
        // Cleared and refilled rather than replaced, keeping the adapter's list reference.
        alarmItems.clear();
        alarmItems.addAll(alarmController.getAlarmItems());
        // The whole list may have changed, so every row is redrawn.
        adapter.notifyDataSetChanged();
        updateResultLayout(alarmItems.size());
    }

    @Override
    public void updateResultLayout(int count) {
        // A count of 0 shows the empty view and hides the list; any other count does the reverse.
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAlarmItemStatusChanged(AlarmItem alarmItem, boolean isChecked) {
        // The in-memory item is updated too, so the shown list matches without a reload.
        alarmItem.enabled = isChecked;
        alarmController.enableAlarmItem(alarmItem, isChecked);
    }

    @Override
    public void onAlarmItemClick(int adapterPosition) {
        // Negative positions are ignored.
        if (adapterPosition < 0) return;
        final AlarmItem alarmItem = alarmItems.get(adapterPosition);
        pickTime(alarmItem.hour, alarmItem.minute, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                alarmItem.hour = hourOfDay;
                alarmItem.minute = minute;
                // Editing continues through the same days and source dialogs with isNew false, so
                // the reminder is updated, not added.
                pickDays(alarmItem, false);
            }
        });
    }

    @Override
    public void updateViews() {
        // The adapter is null until onCreateView has run, and then there is nothing to restyle.
        if (adapter != null) {
            adapter.updateStyle();
            adapter.notifyDataSetChanged();
        }
    }
}

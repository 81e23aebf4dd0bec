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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.AlarmAdapter;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmSource;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Reminders page (11): the alarms of AlarmController. The switch turns one on or off, a tap
 * changes its time, a long press removes it, and the menu adds one (every day, random words).
 */
public class ReminderPage extends Page implements AlarmAdapter.Listener {

    private AlarmController alarmController;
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

        alarmController = new AlarmController(getContext());
        adapter = new AlarmAdapter(getContext(), this, alarmItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // AlarmAdapter sets the row's click; the long press (remove) is added here.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View child) {
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        removeAlarmItem(recyclerView.getChildAdapterPosition(child));
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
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
        if (item.getItemId() == R.id.reminder_add) {
            addAlarmItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addAlarmItem() {
        Calendar now = Calendar.getInstance();
        pickTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                int id = alarmController.getNextId();
                AlarmItem alarmItem = new AlarmItem(id, getString(R.string.nav_reminder_title) + " " + id);
                alarmItem.is24hours = Configuration.is24HourFormat(getContext());
                alarmItem.hour = hourOfDay;
                alarmItem.minute = minute;
                alarmItem.selectedDays = Arrays.asList(2, 3, 4, 5, 6, 7, 1);
                alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
                alarmItem.enabled = true;
                alarmController.addAlarmItem(alarmItem);
                reload();
            }
        });
    }

    private void removeAlarmItem(int position) {
        if (position < 0) return;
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
        new TimePickerDialog(getContext(), listener, hour, minute, Configuration.is24HourFormat(getContext())).show();
    }

    private void reload() {
        alarmItems.clear();
        alarmItems.addAll(alarmController.getAlarmItems());
        adapter.notifyDataSetChanged();
        updateResultLayout(alarmItems.size());
    }

    @Override
    public void updateResultLayout(int count) {
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAlarmItemStatusChanged(AlarmItem alarmItem, boolean isChecked) {
        alarmItem.enabled = isChecked;
        alarmController.enableAlarmItem(alarmItem, isChecked);
    }

    @Override
    public void onAlarmItemClick(int adapterPosition) {
        if (adapterPosition < 0) return;
        final AlarmItem alarmItem = alarmItems.get(adapterPosition);
        pickTime(alarmItem.hour, alarmItem.minute, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                alarmItem.hour = hourOfDay;
                alarmItem.minute = minute;
                alarmController.updateAlarmItem(alarmItem);
                reload();
            }
        });
    }

    @Override
    public void updateViews() {
        if (adapter != null) {
            adapter.updateStyle();
            adapter.notifyDataSetChanged();
        }
    }
}

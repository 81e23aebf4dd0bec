/*
 * Shows a list of tabs. Each row has an icon, a title, and either an on/off switch or a lock icon,
 * and the rows write the user's choices straight into the TabMenu objects passed in. getView binds
 * a row and installs listeners that store the switch state in that row's TabMenu and set
 * isChanged. getKeySet then gathers the keys of the tabs that end up active, so a caller can check
 * isChanged and read the final set once the user is done.
 */
package com.bravolor.mainmodel.others;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bravolor.model.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TabVisibilityAdapter extends ArrayAdapter<TabMenu> {
    private final Activity context;
    /**
     * The same list backs the ArrayAdapter superclass, and switch changes update its elements in
     * place, so the caller that passed it in sees every toggle.
     */
    public List<TabMenu> tabPages;
    /**
     * Becomes true on any switch change, even one that returns a tab to its starting state, and
     * stays true from then on.
     */
    public boolean isChanged;
    int tintColor = Color.parseColor("#009688");

    public TabVisibilityAdapter(Activity context, List<TabMenu> tabPages) {
        super(context, R.layout.list_search_filter, tabPages);

        this.context = context;
        this.tabPages = tabPages;
        isChanged = false;
    }

    /**
     * Builds a new set on each call from the tabs whose isActive() is true. An empty list or no
     * active tab gives an empty set, and duplicate keys collapse into one entry because a HashSet
     * has no order or repeats.
     */
    public Set<String> getKeySet(){
        Set<String> set = new HashSet<>();
        for (TabMenu tab : tabPages) {
            if (tab.isActive()) {
                set.add(tab.key);
            }
        }

        return set;
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolderItem {
        public ImageView icon;
        public TextView title;
        public SwitchCompat switcher;
        public ImageView lockIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        final TabMenu menu = tabPages.get(position);

        ViewHolderItem viewHolder;
        // ViewHolder pattern
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_search_filter, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.icon = rowView.findViewById(R.id.tab_icon);
            viewHolder.title = rowView.findViewById(R.id.filter_title);
            viewHolder.switcher = rowView.findViewById(R.id.tab_switch);
            viewHolder.lockIcon = rowView.findViewById(R.id.tab_lock);

            rowView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolderItem) rowView.getTag();
        }

        // assign values

        viewHolder.title.setText(menu.title);
        viewHolder.icon.setImageResource(menu.icon);
        viewHolder.icon.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        // Locked tabs show the lock icon in place of the switch, and the whole row is disabled.
        if (!menu.isEnabled()) {
            viewHolder.switcher.setVisibility(View.GONE);
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
            rowView.setEnabled(false);
        }else{
            viewHolder.switcher.setVisibility(View.VISIBLE);
            viewHolder.lockIcon.setVisibility(View.GONE);

            // We have to remove OnCheckedChangeListener while its view is recycled otherwise it perform listener event
            viewHolder.switcher.setOnCheckedChangeListener(null);
            viewHolder.switcher.setChecked(menu.isActive());
            rowView.setEnabled(true);
        }

        final ViewHolderItem finalViewHolder = viewHolder;
        // A new listener replaces the old one on every bind, so toggles always reach the TabMenu
        // now shown at this position, not one the recycled view showed before.
        viewHolder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                isChanged = true;
                menu.setActive(checked);
                menu.setChanged(true);
            }
        });

        // A tap anywhere on the row flips the switch, and that change goes through the listener
        // above, so a row tap and a switch tap take the same path.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalViewHolder.switcher.setChecked(!finalViewHolder.switcher.isChecked());
            }
        });

        return rowView;
    }
}

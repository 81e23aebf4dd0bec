/*
 * Binds the same tab rows as the list adapter, but for a RecyclerView whose rows can be dragged
 * into a new order through DragItemAdapter. Stable ids taken from each TabMenu's pageId let the
 * library follow items while they move. Switch changes are written into the bound TabMenu and set
 * isChanged, while isOrderChanged is only given its starting value in this class.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class TabVisibilityRecyclerViewAdapter
            extends DragItemAdapter<TabMenu, TabVisibilityRecyclerViewAdapter.ViewHolder> {
    /**
     * Layout resource inflated for every row in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * Id of the view inside each row that DragItemAdapter uses as the drag handle; it is passed on
     * through each ViewHolder's super constructor.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    public boolean isChanged, isOrderChanged;
    /**
     * Starting value only; the constructor replaces it with Configuration.getPrimaryColor.
     */
    private int tintColor = Color.parseColor("#009688");

    public TabVisibilityRecyclerViewAdapter(List<TabMenu> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Context context) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        isChanged = false;
        isOrderChanged = false;
        // Stable ids are turned on before the list is set, so the adapter reports ids from
        // getUniqueItemId from the first bind onward.
        setHasStableIds(true);
        setItemList(list);
        tintColor = Configuration.getPrimaryColor(context);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Each row's stable id is its pageId, so two tabs with the same pageId would look like one
        // item to the RecyclerView while dragging or recycling.
        return mItemList.get(position).pageId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The superclass binds first so DragItemAdapter can set up the holder's drag state before
        // the row's content is filled in.
        super.onBindViewHolder(holder, position);

        final TabMenu menu = mItemList.get(position);

        holder.titleView.setText(menu.title);
        holder.iconView.setImageResource(menu.icon);
        holder.iconView.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        // The row view carries its TabMenu as a tag, so the item can be read back from the view
        // alone.
        holder.itemView.setTag(mItemList.get(position));

        if (!menu.isEnabled()) {
            holder.switcher.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(false);
        }else{
            holder.switcher.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);

            // We have to remove OnCheckedChangeListener while its view is recycled otherwise it perform listener event
            holder.switcher.setOnCheckedChangeListener(null);
            holder.switcher.setChecked(menu.isActive());
            holder.itemView.setEnabled(true);
        }

        // A fresh listener on every bind ties the switch to the TabMenu at this position, not to
        // one from an earlier bind of the same holder.
        holder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                isChanged = true;
                menu.setActive(checked);
                menu.setChanged(true);
            }
        });

        // Clicks are taken on mainLayout rather than itemView, and flipping the switch sends the
        // change through the switch listener above.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.switcher.setChecked(!holder.switcher.isChecked());
            }
        });
    }

    /**
     * An inner, non-static class, so its constructor can read mGrabHandleId and mDragOnLongPress
     * from the enclosing adapter when it calls the DragItemAdapter holder constructor.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        ImageView iconView, lockIcon;
        SwitchCompat switcher;
        View mainLayout;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            iconView = itemView.findViewById(R.id.tab_icon);
            titleView = itemView.findViewById(R.id.filter_title);
            switcher = itemView.findViewById(R.id.tab_switch);
            lockIcon = itemView.findViewById(R.id.tab_lock);
        }

    }
}

/*
 * Shows a reorderable list of toolbar items, each row with an icon, a title and a check box, built
 * on the drag-list library's DragItemAdapter. The constructor stores the row layout, grab-handle
 * id and long-press mode that each ViewHolder passes to the base holder, then hands the list to
 * the base adapter as mItemList. Tapping a row flips its check box and writes the new state
 * straight into that item's isActive, so the caller's items carry the user's choices.
 */
package com.bravolor.mainmodel.dialogs.toolbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolor.mainmodel.dialogs.DescriptionToolbarManager;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class ItemAdapter extends DragItemAdapter<DescriptionToolbarManager.ToolbarItem, ItemAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public ItemAdapter(List<DescriptionToolbarManager.ToolbarItem> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids come from getUniqueItemId, which returns each item's id, so ids should be
        // unique within the list.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).id;
    }

    @Override
    public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final DescriptionToolbarManager.ToolbarItem item = mItemList.get(position);
        holder.titleText.setText(item.titleResId);
        holder.icon.setImageResource(item.iconResId);
        holder.itemView.setTag(mItemList.get(position));
        holder.checkBox.setChecked(mItemList.get(position).isActive);
        // Skips the check box animation when a recycled row is rebound to another item's state.
        holder.checkBox.jumpDrawablesToCurrentState();
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captured this row's item, so the toggle updates that same item
                // inside mItemList.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                item.isActive = holder.checkBox.isChecked();
            }
        });
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleText;
        ImageView icon;
        CheckBox checkBox;
        View itemLayout;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            itemLayout = itemView.findViewById(R.id.item_layout);
            icon = itemView.findViewById(R.id.icon);
            titleText = itemView.findViewById(R.id.text);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}

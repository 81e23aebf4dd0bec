/*
 * Data for one tab entry in a reorderable tab list: title, icon, page id and the active, locked,
 * enabled and visibility flags. Its position is kept in Configuration under the page id. The
 * nested drag item draws the floating copy of a row while it is being dragged.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.woxthebox.draglistview.DragItem;

public class TabMenu {
    public int orderId, pageId, icon;
    public boolean active, locked, isChanged, enabled, visibility;
    public String key, title;

    public TabMenu() {

    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        // Debug text with the key and only the active and enabled flags.
        return "#" + key + ";\t\t isActive:" + isActive() + "; isEnabled:" + isEnabled();
    }

    /**
     * Reads the stored position for this page into orderId.
     */
    public void updateOrderId(Context context) {
        orderId = Configuration.getPageOrderId(context, pageId);
    }

    /**
     * Writes the given position to storage only; orderId stays as it is until the one-argument
     * overload reloads it.
     */
    public void updateOrderId(Context context, int orderId) {
        Configuration.setPageOrderId(context, pageId, orderId);
    }

    /**
     * Leaves pageId at 0 and locked false.
     */
    public TabMenu(String title, int icon, boolean enabled, boolean active, boolean visibility) {
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
        this.active = active;
        this.visibility = visibility;
    }

    public TabMenu(int pageId, String title, int icon, boolean locked, boolean active) {
        this.pageId = pageId;
        this.title = title;
        this.icon = icon;
        this.locked = locked;
        // With this constructor a locked tab is never enabled and an unlocked one always is.
        this.enabled = !locked;
        this.active = active;
    }

    public static class TabMenuDragItem extends DragItem {

        public TabMenuDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // The clicked row must carry its TabMenu as its view tag, or the cast fails.
            TabMenu tabMenu = (TabMenu) clickedView.getTag();

            ImageView icon = dragView.findViewById(R.id.tab_icon);
            icon.setImageResource(tabMenu.icon);

            TextView title = dragView.findViewById(R.id.filter_title);
            title.setText(tabMenu.title);

            // Disabled tabs show a lock in place of the switch, and the drag copy is disabled.
            // Enabled ones show the switch, set to the active flag.
            if (!tabMenu.isEnabled()) {
                dragView.findViewById(R.id.tab_switch).setVisibility(View.GONE);
                dragView.findViewById(R.id.tab_lock).setVisibility(View.VISIBLE);
                dragView.setEnabled(false);
            } else {
                dragView.findViewById(R.id.tab_switch).setVisibility(View.VISIBLE);
                dragView.findViewById(R.id.tab_lock).setVisibility(View.GONE);
                ((SwitchCompat) dragView.findViewById(R.id.tab_switch)).setChecked(tabMenu.isActive());
                dragView.setEnabled(true);
            }

            // The drag copy gets a fixed gray background from resources whatever its state.
            dragView.findViewById(R.id.mainLayout).setBackgroundColor(dragView.getResources().getColor(R.color.gray_600));
        }
    }
}

/*
 * One toolbar action: its id, icon, caption and tooltip resources, optional tint and running
 * state. updateStatus reads its enabled flag, active flag and sort order from the configuration.
 * Equality and hashing use the id alone, so a list can be searched with a probe that carries only
 * an id. Subclasses fill these fields in their constructors and change icon or tint to show state.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;

import com.bravolor.model.R;

public class DescriptionToolbarItem {
    public int id;
    public int orderId;
    public int imageResourceId;
    public int titleResourceId;
    public int secondTitleResId;
    public int layoutBackground = R.drawable.shape_button_background;
    public int colorFilter = -1;//When it is -1 then color will remove
    public int tooltipTextId = 0;//Text to show when it is clicked first time
    private boolean isRunning = false;
    public boolean isCustomizable = false;
    /**
     * Defaults to true; the adapter reads it to decide whether the icon is long-clickable.
     */
    public boolean isLongPressEnabled = true;
    private boolean showTooltip = false;
    private boolean isEnabled;//If true then it is enabled from setting
    private boolean isActive;//If true then its active at toolbar item list else its temporary deactivated

    /**
     * Leaves every field at its default for subclasses to fill in.
     */
    public DescriptionToolbarItem() {
        //Nothing to do
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DescriptionToolbarItem)) {
            return false;
        }

        DescriptionToolbarItem other = (DescriptionToolbarItem) obj;
        // Only ids are compared, so two items with different icons or states but the same id are
        // equal; hashCode returns the id to keep that contract.
        return this.id == other.id;
    }

    public DescriptionToolbarItem(int id, int imageResourceId, int titleResourceId, int infoDescriptionId) {
        this.id = id;
        this.imageResourceId = imageResourceId;
        this.titleResourceId = titleResourceId;
        this.secondTitleResId = infoDescriptionId;
    }

    /**
     * Besides the resources, this sets customizability and tooltip. isEnabled, isActive and
     * orderId stay false, false and 0 until updateStatus runs.
     */
    public DescriptionToolbarItem(int id, int imageResourceId, int titleResourceId, int infoDescriptionId, boolean isCustomizable, boolean showTooltip, int tooltipTextId) {
        this.id = id;
        this.imageResourceId = imageResourceId;
        this.titleResourceId = titleResourceId;
        this.secondTitleResId = infoDescriptionId;
        this.isCustomizable = isCustomizable;
        this.showTooltip = showTooltip;
        this.tooltipTextId = tooltipTextId;
    }

    /**
     * Id-only constructor, which get uses as a lookup probe.
     */
    public DescriptionToolbarItem(int id) {
        this.id = id;
    }

    public int getTooltipTextId() {
        // A negative value falls back to the empty-string resource, while 0, the default, is
        // returned as is.
        if (tooltipTextId > -1) {
            return tooltipTextId;
        } else {
            return R.string.empty_string;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Whether the tooltip was shown is read from and written to the configuration under this
     * item's id, not kept in a field.
     */
    public boolean isTooltipShowed(Activity activity) {
        return Configuration.getToolbarItemTooltipShowedState(activity, this.id);
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public void setTooltipShowed(Activity activity) {
        // Only ever records true; nothing in this class clears it.
        Configuration.setToolbarItemTooltipShowedState(activity, this.id, true);
    }

    public boolean showTooltip() {
        return showTooltip;
    }

    /**
     * Reads the enabled state, active state and order of this item from the settings
     *
     * @param activity
     */
    public void updateStatus(Activity activity) {
        // All three values come from the configuration keyed by this item's id.
        isEnabled = Configuration.getToolbarItemStatus(activity, this.id);
        isActive = Configuration.getToolbarItemState(activity, this.id);
        orderId = Configuration.getOrderId(activity, this.id);
    }

}

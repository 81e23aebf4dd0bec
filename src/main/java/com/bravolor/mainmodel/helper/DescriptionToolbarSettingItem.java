/*
 * Settings toolbar item with fixed resources, not customizable, and with long press off so the
 * adapter won't make it long-clickable.
 */
package com.bravolor.mainmodel.helper;

import com.bravolor.model.R;

public class DescriptionToolbarSettingItem extends DescriptionToolbarItem {
    public DescriptionToolbarSettingItem() {
        super();
        id = DescriptionToolbarHelper.ID_SETTING;
        imageResourceId = R.drawable.ic_settings_24dp;
        titleResourceId = R.string.toolbar_settings;
        secondTitleResId = R.string.toolbar_settings;
        isCustomizable = false;
        isLongPressEnabled = false;
    }
}

/*
 * Subtype used for both listen items; it only passes its arguments to the base constructor.
 */
package com.bravolor.mainmodel.helper;

public class DescriptionToolbarTTSItem extends DescriptionToolbarItem {
    public DescriptionToolbarTTSItem(int id, int imageResourceId, int titleResourceId, int infoDescriptionId) {
        super(id, imageResourceId, titleResourceId, infoDescriptionId);
    }
}

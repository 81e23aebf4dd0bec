/*
 * A category node among DictItems, with counts and indexes per node, plus static helpers that map
 * icon numbers to drawable resources and provide one shared root node.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.os.Bundle;

import com.bravolor.model.R;

import java.util.HashMap;

public class CategoryItem extends DictItem {

    public int id,parentId,folderCount,itemCount,index_1,index_2;
    public boolean hasIcon,isNew,isUpdated;
    public Bundle bundle;


    private static CategoryItem rootItem = null;
    private static int largeIcon = R.drawable.ic_folder_grey600_24dp;
    private static int smallIcon = R.drawable.ic_folder_single_small;
    /**
     * Cache from resource name to drawable id, shared by all calls and never cleared.
     */
    private static HashMap<String,Integer> iconMap = new HashMap<>();

    public static int defaultLargeIcon() {
        return largeIcon;
    }
    public static int defaultSmallIcon() {
        return smallIcon;
    }

    /**
     * Builds a drawable name from the icon number and looks it up by name; for example, icon 3
     * expanded gives ic_category_large_3. getIdentifier returns 0 when no such drawable exists, so
     * the default folder icon is used instead. The fallback is cached too, so a missing name is
     * looked up only once.
     */
    public static int getIcon(int icon,boolean isExpanded,Context context) {
        String folderType = (isExpanded) ? "ic_category_large_" : "ic_category_";
        String resourceName = folderType + icon;
        if (!iconMap.containsKey(resourceName)) {
            int resource  = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            if (resource ==0) resource = (isExpanded) ? CategoryItem.defaultLargeIcon() : CategoryItem.defaultSmallIcon();
            iconMap.put(resourceName,resource);
            return resource;
        }
        else {
            return iconMap.get(resourceName);
        }
    }

    /**
     * Created on the first call with id 0, parentId 0 and folderCount 1; later calls return the
     * same instance, so a change made through one caller is seen by every caller.
     */
    public static CategoryItem root(){
        if (rootItem==null) {
            rootItem = new CategoryItem();
            rootItem.folderCount = 1;
            rootItem.id = 0;
            rootItem.parentId = 0;
        }
        return rootItem;
    }

}

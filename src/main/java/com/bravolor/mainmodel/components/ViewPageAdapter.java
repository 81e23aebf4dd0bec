/*
 * A pager adapter over an ordered list of Tab entries, each holding an id, a title and the
 * fragment to show. Positions index the list directly. getPageId and getPosition convert between a
 * position and a tab id, and each returns -1 when nothing matches. Tabs compare by id alone, so
 * getPosition can search with a throwaway Tab(id).
 */
package com.bravolor.mainmodel.components;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {

    private List<Tab> mTabs=new ArrayList<>();

    public ViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addTab(Tab tab){
        mTabs.add(tab);
    }

    @Override public int getCount() {
        return mTabs.size();
    }

    @Override public Fragment getItem(int position) {
        return mTabs.get(position).fragment;
    }

    /**
     * Checks the range first, unlike getItem and getPageTitle. For example, position 3 with three
     * tabs returns -1.
     */
    public int getPageId(int position){
        if(position>=0 && position<getCount()){
            return mTabs.get(position).id;
        }
        return -1;
    }

    @Nullable @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }

    public int getPosition(int id){
       // indexOf relies on Tab.equals, which matches on id only. The first tab with that id wins,
       // and -1 means no tab has it.
       return mTabs.indexOf(new Tab(id));
    }

    public static class Tab {
        public int id;
        public int orderId;
        String title;
        Fragment fragment;

        public Tab(int id) {
            this.id = id;
        }

        public Tab(int id,Fragment fragment, String title) {
            this.id = id;
            this.title = title;
            this.fragment=fragment;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)  return true;
            if (!(obj instanceof Tab)) return false;
            Tab other = (Tab) obj;
            return this.id== other.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }


    /**
     * Replaces the list reference itself, so later addTab calls add to the caller's list.
     */
    public void setTabs(List<Tab> mTabs) {
        this.mTabs = mTabs;

    }
}

/*
 * Supplies a ViewPager with pages from a mutable list of fragments through
 * FragmentStatePagerAdapter. updateItem replaces or appends a page. getItemPosition reports each
 * fragment's current index, or POSITION_NONE once it is gone from the list, so that
 * notifyDataSetChanged makes the pager drop it. destroyItem also removes the fragment's view from
 * the pager container.
 */
package com.sydetec.fanzone.tools.components.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class Name      SydetecPagerAdapter
 *
 *  Pager Adapter backed by a list of fragments, based on FragmentStatePagerAdapter
 *
 *
 **/
public class SydetecPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = SydetecPagerAdapter.class.getName();
    /**
     * Null until the two-argument constructor or the first updateItem sets it; getCount treats
     * null as zero pages.
     */
    private List<Fragment> fragments;

    public SydetecPagerAdapter(FragmentManager fm){
        super(fm);
    }

    public SydetecPagerAdapter(FragmentManager fm, List<Fragment> frags){
        super(fm);
        this.fragments = frags;
    }

    public void updateItem(Fragment f, int pos){
        if ( this.fragments == null ) {
            this.fragments = new ArrayList<Fragment>();
        }

        // With 2 fragments, pos 1 replaces the second one, pos 2 appends a third, and pos 5 is
        // ignored without error.
        if ( this.fragments.size() > pos ) {
            this.fragments.set(pos, f);
        } else if ( this.fragments.size() == pos ) {
            this.fragments.add(f);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
    }


    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Fragment f = (Fragment)object;
        // The cast assumes the adapter is attached to a ViewPager.
        ViewPager viewpager = (ViewPager) container;
        viewpager.removeView(f.getView());
        Log.v(TAG, "DestroyItem for " + String.valueOf(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.v(TAG, "IntantiateItem for " + String.valueOf(position));
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment f = (Fragment)object;
        // A replaced fragment no longer appears in the list, so it maps to POSITION_NONE and the
        // pager destroys it, then asks getItem for its successor.
        return fragments.contains(f) ? fragments.indexOf(f) : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.v(TAG, "notifyDataSetChanged");
    }
}

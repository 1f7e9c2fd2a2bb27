/*
 * Supplies FiveDaysStorylinesFragment pages for a pager of StorylinesFragment.NUM_PAGES pages and
 * keeps all live pages scrolled to the same spot. Pages that are created and not yet destroyed are
 * kept by position. A page holding this adapter as its listener reports scrolls through
 * onScrollPositionChange, which stores the position and offset and applies them to every other
 * live page, and each newly instantiated page is scrolled to the stored values. onPageSelected
 * moves the listener to the selected page, so only that page drives the others.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class StorylinesPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
        OnPageAdapterScrollPositionSyncListener {
    private final Bundle mBundle;
    /**
     * Pages between instantiateItem and destroyItem, keyed by adapter position.
     */
    private final Map<Integer, FiveDaysStorylinesFragment> mActiveFragments = new HashMap<>();

    /**
     * Last reported scroll position and pixel offset, both 0 until a page reports.
     */
    private int mCurrentScrollPosition;
    private int mCurrentOffset;

    public StorylinesPagerAdapter(FragmentManager fm,
                                  Bundle bundle) {
        super(fm);
        this.mBundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        FiveDaysStorylinesFragment fragment = new FiveDaysStorylinesFragment();

        Bundle bundle = getBundle();
        // Each page gets its own copy of the constructor bundle, so the page number written here
        // does not leak into other pages.
        bundle.putInt("ARGS_PAGE_NUMBER", position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        Object result = super.instantiateItem(container, position);
        FiveDaysStorylinesFragment fragment = (FiveDaysStorylinesFragment) result;
        // Until a page is selected, only a page instantiated while no other page is live gets the
        // listener.
        if (mActiveFragments.isEmpty()) {
            fragment.setOnPageAdapterScrollPositionSyncListener(this);
        }
        mActiveFragments.put(position, fragment);
        fragment.scrollToPosition(mCurrentScrollPosition, mCurrentOffset);
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mActiveFragments.remove(position);
    }

    @Override
    public int getCount() {
        return StorylinesFragment.NUM_PAGES;
    }

    private Bundle getBundle() {
        return mBundle == null ? new Bundle() : new Bundle(mBundle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int key : mActiveFragments.keySet()) {
            FiveDaysStorylinesFragment fragment = mActiveFragments.get(key);
            if (key == position) {
                fragment.setOnPageAdapterScrollPositionSyncListener(this);
            } else {
                fragment.setOnPageAdapterScrollPositionSyncListener(null);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScrollPositionChange(FiveDaysStorylinesFragment callerFragment,
                                       int positionInAdapter,
                                       int offset) {
        mCurrentScrollPosition = positionInAdapter;
        mCurrentOffset = offset;
        // Our attached listener has changed the position
        for (int key : mActiveFragments.keySet()) {
            FiveDaysStorylinesFragment fragment = mActiveFragments.get(key);
            if (fragment != callerFragment) {
                fragment.scrollToPosition(mCurrentScrollPosition, mCurrentOffset);
            }
        }
    }
}

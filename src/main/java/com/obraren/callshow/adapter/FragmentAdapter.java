/*
 * ViewPager adapter over a fragment list supplied by the caller, remembering which fragment the
 * pager last made primary.
 */
package com.obraren.callshow.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面适配器，记录当前显示的页面
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * setFragments keeps the given list itself, not a copy; the list must not be null, because
     * getCount reads its size.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurrentFragment;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this with the page it treats as current, so the field follows swipes and
        // setCurrentItem.
        mCurrentFragment = (Fragment) object;
    }
}

/*
 * Hosts a tab strip over a ViewPager whose pages exist only after a classification list comes back
 * from the server. On first visibility it attaches a page listener and then posts the request. The
 * response decides whether the first and third pages exist, while the middle short-video page is
 * added whenever a response list arrives. Page selection restyles the tab titles. Visibility hints
 * are passed on to the adapter's current page.
 */
package com.obraren.callshow.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.FragmentAdapter;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.bean.ThemeClassificationData;
import com.obraren.callshow.bean.ThemeClassificationListData;
import com.obraren.callshow.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreHideHomeFragment extends BaseFragment {

    @BindView(R.id.tab_layout)
    SlidingTabLayout mTabLayout;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Null until the response arrives, so initFragment checks for null and for lists with fewer
     * than two entries.
     */
    private List<ThemeClassificationData> mClassifyList;

    private FragmentAdapter mFragmentAdapter;
    /**
     * Holds the page that setUserVisibleHint last got from the adapter.
     */
    private Fragment mCurrentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_hide_home;
    }

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        // initView runs first so the page listener is already attached when initFragment later
        // calls setCurrentItem(1), and that selection then restyles the tabs.
        initView();
        getData();
    }

    private void initView(){
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                onTabSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }

    /**
     * Gives the selected tab a bold 20 size and every other tab a regular 17, all white. For three
     * tabs and i = 1, tab 1 is bold 20 and tabs 0 and 2 are regular 17.
     */
    private void onTabSelected(int i){
        for (int index = 0; index < mTabLayout.getTabCount(); index++) {
            TextView title = mTabLayout.getTitleView(index);
            title.setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            title.setTextSize(i == index ? 20 : 17);
            title.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter stays null until the classification response builds the pages, so hints that
        // arrive earlier are not passed on.
        if (mFragmentAdapter != null) {
            mCurrentFragment = mFragmentAdapter.getCurrentFragment();
            mCurrentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void initFragment(){
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // The first page exists only if the list has at least one entry, and it uses entry 0's id.
        if (mClassifyList != null && mClassifyList.size() > 0){
            fragments.add(ThemeDetailFragment.newInstance(mClassifyList.get(0).getId()));
            titles.add("\u70ed\u95e8");
        }

        fragments.add(new SimpleKSShortVideoFragment());
        titles.add("\u53d1\u73b0");

        // The third page needs a second entry. A one-entry list gives two pages, the id page and
        // the video page; an empty list gives the video page alone.
        if (mClassifyList != null && mClassifyList.size() > 1) {
            fragments.add(ThemeDetailFragment.newInstance(mClassifyList.get(1).getId()));
            titles.add("\u6700\u65b0");
        }

        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        mFragmentAdapter.setFragments(fragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Each page except the current one counts as offscreen, so three pages give a limit of 2.
        mViewPager.setOffscreenPageLimit(fragments.size() > 0 ? fragments.size() - 1 : 0);
        String[] array = new String[titles.size()];
        titles.toArray(array);
        // Titles were added in the same order as the fragments, so tab i labels page i.
        mTabLayout.setViewPager(mViewPager, array);

        // Index 1 is always the video page here: with [entry 0, video] or [entry 0, video, entry
        // 1] it is second. With the video page alone there is no index 1.
        if(fragments.size() > 1){
            mViewPager.setCurrentItem(1);
        }
    }

    private void getData(){
        // Posts with type 3. An empty result returns early and leaves the pager without an
        // adapter.
        RequestUtil.post("/callshow-account/api/app/material/materialclassifylist",ThemeClassificationListData.class,
                (map)->map.put("type",3),
                (optional)->{
            if (optional.isEmpty()){
                return;
            }
            // If the data or its list is absent, initFragment is never called.
            optional.map(ThemeClassificationListData::getData)
                    .map(ThemeClassificationListData.Data::getList)
                    .executeIfPresent((classifyList)->{
                        StoreHideHomeFragment.this.mClassifyList = classifyList;
                        initFragment();
                    });
        });
    }
}

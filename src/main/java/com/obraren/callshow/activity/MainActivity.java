/*
 * Builds the bottom tab bar and keeps one fragment per tab inside main_container. init adds a tab
 * for each server tab that has a page, falls back to five fixed tabs when none was added, then
 * selects the tab named by the launching intent; onNewIntent reselects for later jumps. A tab's
 * fragment is created on its first selection and afterwards only hidden or shown, so its state
 * survives tab switches. mCurrentTab and mFragments change together inside selectTab, in one
 * synchronous transaction.
 */
package com.obraren.callshow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.bean.IconData;
import com.obraren.callshow.fragment.MineFragment;
import com.obraren.callshow.fragment.RecommendShowFragment;
import com.obraren.callshow.fragment.SimpleKSShortVideoFragment;
import com.obraren.callshow.fragment.SimpleMineFragment;
import com.obraren.callshow.fragment.StoreHideHomeFragment;
import com.obraren.callshow.fragment.TaskCenterFragment;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.ring.fragment.RingChildListFragment;
import com.obraren.callshow.util.JumpUtil;

import java.util.List;

/**
 * 首页：底部 tab 切换各页面，JumpUtil.jumpToMainTab 选中指定 tab
 */
public class MainActivity extends BaseActivity {

    /**
     * Fragments created so far, keyed by tab id; a tab missing here has never been selected.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    /**
     * Tab text views keyed by tab id; selectTab treats an id as valid only if it is a key here.
     */
    private final SparseArray<TextView> mTabViews = new SparseArray<>();
    /**
     * -1 means nothing is selected yet, so the first selectTab never returns early and finds no
     * fragment to hide.
     */
    private int mCurrentTab = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // tab 的标题和顺序取启动时下发的列表，列表为空时用固定的
        List<IconData.IconInfo> tabList = IconBannerManager.getInstance().getTabList();
        // The loop holds the list's own monitor, so any code that synchronizes on the same list
        // waits until the tabs are added.
        synchronized (tabList) {
            for (IconData.IconInfo info : tabList) {
                addTab(info.getId(), info.getTitle());
            }
        }
        // Empty when the server list was empty or none of its ids had a page, for example a list
        // holding only unknown ids.
        if (mTabViews.size() == 0) {
            addTab(JumpUtil.TAB_HOME, "首页");
            addTab(JumpUtil.TAB_SHORT_VIDEO, "短视频");
            addTab(JumpUtil.TAB_RING, "铃声");
            addTab(JumpUtil.TAB_TASK_CENTER, "赚钱");
            addTab(JumpUtil.TAB_MINE, "我的");
        }
        selectTab(getIntent().getIntExtra(JumpUtil.EXTRA_TAB_ID, JumpUtil.TAB_HOME));
    }

    /**
     * 没有页面的 id 不加；商店审核模式没有赚钱 tab
     */
    private void addTab(int tabId, String title) {
        // Example: with store check hide on, a server list of home, task center and mine yields
        // only the home and mine tabs.
        boolean hasPage = tabId == JumpUtil.TAB_HOME || tabId == JumpUtil.TAB_SHORT_VIDEO || tabId == JumpUtil.TAB_RING
                || tabId == JumpUtil.TAB_MINE || (tabId == JumpUtil.TAB_TASK_CENTER && !ConfigManager.isIsStoreCheckHide());
        if (!hasPage) {
            return;
        }
        // Each tab is a plain centred TextView; zero width with weight 1 gives every tab an equal
        // share of the bar.
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> selectTab(tabId));
        ((LinearLayout) findViewById(R.id.main_tab_bar)).addView(tab,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mTabViews.put(tabId, tab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaulting to mCurrentTab makes an intent without the extra do nothing, because
        // selectTab returns when the tab is already current.
        selectTab(intent.getIntExtra(JumpUtil.EXTRA_TAB_ID, mCurrentTab));
    }

    /**
     * Store check hide also decides which fragment the home and mine tabs get; it is read at
     * creation, so a fragment made earlier keeps its kind.
     */
    private Fragment createFragment(int tabId) {
        boolean storeCheck = ConfigManager.isIsStoreCheckHide();
        switch (tabId) {
            case JumpUtil.TAB_SHORT_VIDEO:
                return new SimpleKSShortVideoFragment();
            case JumpUtil.TAB_RING:
                return RingChildListFragment.newInstance("铃声", "");
            case JumpUtil.TAB_TASK_CENTER:
                return new TaskCenterFragment();
            case JumpUtil.TAB_MINE:
                return storeCheck ? new SimpleMineFragment() : new MineFragment();
            default:
                return storeCheck ? new StoreHideHomeFragment() : new RecommendShowFragment();
        }
    }

    /**
     * 未知的 tab 选中首页；切换时给显示和隐藏的页面设置可见提示，触发懒加载
     */
    public void selectTab(int tabId) {
        // An id without a tab view falls back to home; home is used even if it has no tab view
        // itself, and then no tab text is highlighted.
        if (mTabViews.get(tabId) == null) {
            tabId = JumpUtil.TAB_HOME;
        }
        if (tabId == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = mFragments.get(mCurrentTab);
        if (current != null) {
            // The fragments use the visibility hint for lazy loading, so the outgoing one gets
            // false before it is hidden.
            current.setUserVisibleHint(false);
            transaction.hide(current);
        }
        Fragment fragment = mFragments.get(tabId);
        if (fragment == null) {
            // A first selection creates and adds the fragment, tagged with its tab id; later
            // selections only show it again.
            fragment = createFragment(tabId);
            mFragments.put(tabId, fragment);
            transaction.add(R.id.main_container, fragment, String.valueOf(tabId));
        } else {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        }
        // The synchronous commit lets the fragment manager match mFragments before the next
        // selectTab, and allowing state loss stops a switch from onNewIntent after
        // onSaveInstanceState from throwing.
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < mTabViews.size(); i++) {
            // The selected tab gets the accent colour and every other tab gets grey.
            mTabViews.valueAt(i).setTextColor(mTabViews.keyAt(i) == tabId ? Color.parseColor("#FF5A3C") : Color.parseColor("#666666"));
        }
        mCurrentTab = tabId;
    }
}

/*
 * Hosts the content page returned by KsAdSDK as a child fragment and ties audio focus to
 * visibility. On first visibility it loads the page and keeps its fragment. delayLoadData later
 * adds that fragment to fragment_container. Only after that addition does becoming visible request
 * audio focus; in every other case focus is released.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.KsContentPage;
import com.kwad.sdk.protocol.model.AdScene;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.util.AudioUtil;

/**
 * 短视频页面
 */
public class SimpleKSShortVideoFragment extends BaseFragment {

    /**
     * Stays null when loadContentPage returns nothing; mFragment then stays null and nothing is
     * ever added.
     */
    private KsContentPage mKsContentPage;
    private Fragment mFragment;
    /**
     * Set once the child fragment has been added, and read by setUserVisibleHint to choose between
     * requesting and releasing audio focus.
     */
    private boolean bHasLoad = false;

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        AdScene adScene = new AdScene(5103000072L);
        mKsContentPage = KsAdSDK.getAdManager().loadContentPage(adScene);
        if (mKsContentPage != null) {
            mKsContentPage.setAddSubEnable(true);
            mFragment = mKsContentPage.getFragment();
        }
        getData();
        initView();
    }

    @Override
    public void delayLoadData() {
        super.delayLoadData();
        // bHasLoad makes sure the child fragment is added once, and only when the SDK gave a page.
        // commitAllowingStateLoss allows the commit after state is saved, but the addition may
        // then be lost on restore.
        if (!bHasLoad && mFragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment, "simple_ks").commitAllowingStateLoss();
            bHasLoad = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Being visible is not enough: visible with bHasLoad still false takes the else branch and
        // releases focus.
        if (isVisibleToUser && bHasLoad) {
            AudioUtil.requestAudioFocus();
        } else {
            AudioUtil.releaseAudioFocus();
        }
    }

    private void getData() {

    }

    private void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_simple_ks_short_video;
    }
}

// Stand-in for the maker's ad SDK AdWorkerParams: where a shown ad puts its view.
package com.obraren.sceneadsdk.core;

import android.view.ViewGroup;

public class AdWorkerParams {

    private ViewGroup mBannerContainer;

    public void setBannerContainer(ViewGroup bannerContainer) {
        mBannerContainer = bannerContainer;
    }

    public ViewGroup getBannerContainer() {
        return mBannerContainer;
    }
}

// Stand-in for the maker's ad SDK interactive-ad listener.
package com.obraren.sceneadsdk.hudong_ad.listener;

import com.obraren.sceneadsdk.hudong_ad.data.HdAdData;

public interface IHdAdListener {

    void onLoad(HdAdData data);

    void onFail(String msg);

    void onClose();

    void onAdClick();
}

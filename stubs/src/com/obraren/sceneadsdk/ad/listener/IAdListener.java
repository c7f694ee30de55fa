// Stand-in for the maker's ad SDK listener interface: the callbacks an AdWorker gives.
package com.obraren.sceneadsdk.ad.listener;

public interface IAdListener {

    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdClicked();

    void onAdShowed();

    void onAdShowFailed();

    void onAdClosed();

    void onRewardFinish();

    void onVideoFinish();

    void onSkippedVideo();

    void onStimulateSuccess();
}

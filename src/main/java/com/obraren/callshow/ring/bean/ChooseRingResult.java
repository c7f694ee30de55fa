/*
 * RingPlayerCtrl turns playIndex into a ring id through its own list but plays audiourl from here,
 * so both must describe the same ring; title is not read there.
 */
package com.obraren.callshow.ring.bean;

/**
 * 选中播放的铃声：列表中的位置、标题和音频地址（事件 31 的数据）
 */
public class ChooseRingResult {

    private int playIndex;
    private String title;
    private String audiourl;

    public ChooseRingResult(int playIndex, String title, String audiourl) {
        this.playIndex = playIndex;
        this.title = title;
        this.audiourl = audiourl;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getAudiourl() {
        return audiourl;
    }
}

/*
 * Renders ring rows and tracks which row shows as playing and which ring is marked as set,
 * redrawing all rows on every change. The playing row comes from an index, given directly or found
 * from a ring id, and its progress lap length comes from RingPlayerCtrl.getDuration(). Taps on the
 * row, the collect button and the tv_crbt and tv_set_crbt buttons go to the adapter's child-click
 * listener.
 */
package com.obraren.callshow.ring.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obraren.callshow.R;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.ring.RingPlayerCtrl;
import com.obraren.callshow.ring.bean.RingList;
import com.obraren.callshow.util.CollectedRingUtils;
import com.obraren.callshow.view.RingPlayProgressView;

import java.util.List;

/**
 * 铃声列表：播放、收藏、彩铃、设铃声
 */
public class RingListAdapter extends BaseQuickAdapter<RingList.DataBean.ListBean, BaseViewHolder> {

    /**
     * Position of the row drawn as playing; -1 means none.
     */
    private int mPlayIndex = -1;
    /**
     * Starts from the value saved in SpUtil; empty or null marks no row.
     */
    private String mSetRingId;

    /**
     * The classification title is part of the callers' form only; the rows do not show it.
     */
    public RingListAdapter(String title, List<RingList.DataBean.ListBean> data) {
        super(R.layout.ringsdk_item_ring_list, data);
        mSetRingId = SpUtil.readString("setRingCrbtId");
    }

    @Override
    protected void convert(BaseViewHolder helper, RingList.DataBean.ListBean item) {
        boolean isPlaying = helper.getLayoutPosition() == mPlayIndex;
        helper.setText(R.id.tv_ring_title, item.getTitle())
                .setText(R.id.tv_ring_singer, item.getSinger())
                .setText(R.id.tv_collect, CollectedRingUtils.isRingCollected(item.getId()) ? "已收藏" : "收藏")
                .setImageResource(R.id.iv_ring_play, isPlaying ? R.drawable.ringsdk_ic_ring_pause
                        : R.drawable.ringsdk_ic_ring_play)
                .setGone(R.id.tv_ring_set_mark, !TextUtils.isEmpty(mSetRingId) && mSetRingId.equals(item.getId()))
                .setGone(R.id.tv_ring_coin, !ConfigManager.isIsRingDone() && !ConfigManager.isIsStoreCheckHide())
                .addOnClickListener(R.id.cl_ring_item, R.id.tv_collect, R.id.tv_crbt, R.id.tv_set_crbt);

        // The lap starts when the ring has started and takes the ring's length.
        RingPlayProgressView progressView = helper.getView(R.id.ring_play_progress);
        // A playing row whose duration is still 0, while the ring prepares, keeps the bar hidden
        // until a later redraw finds the duration set.
        if (!isPlaying || RingPlayerCtrl.getDuration() <= 0) {
            progressView.setVisibility(View.GONE);
        } else if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.start(RingPlayerCtrl.getDuration());
        }
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    /**
     * -1 also turns the playing ring off; RingPlayerCtrl.continuePlay() resumes it.
     */
    public void updatePlayIndex(int playIndex) {
        // Other values only move the highlight; nothing is played from here.
        if (playIndex == -1) {
            RingPlayerCtrl.pause();
        }
        mPlayIndex = playIndex;
        notifyDataSetChanged();
    }

    /**
     * Selects the row of the ring with this id, or none when no row holds it; the ring plays on.
     */
    public void updatePlayIndex(String ringId) {
        // Stays -1 when no row matches; if ids repeat, the first matching row wins.
        int playIndex = -1;
        for (int i = 0; i < getData().size(); i++) {
            if (TextUtils.equals(getData().get(i).getId(), ringId)) {
                playIndex = i;
                break;
            }
        }
        mPlayIndex = playIndex;
        notifyDataSetChanged();
    }

    public void updateSetRingSuccessId(int position) {
        RingList.DataBean.ListBean item = getItem(position);
        // getItem gives null for an out-of-range position, and then nothing changes; the new id is
        // not saved to SpUtil here.
        if (item != null) {
            mSetRingId = item.getId();
            notifyDataSetChanged();
        }
    }

    /**
     * No row of this list holds an ad worker, so there is nothing to destroy.
     */
    public void releaseAdWorker() {
    }
}

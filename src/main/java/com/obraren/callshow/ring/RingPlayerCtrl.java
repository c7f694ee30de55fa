/*
 * Plays one ring preview at a time through a single static MediaPlayer, driven by EventBus events
 * rather than direct calls. The list given to putList maps an event's index to a ring id, so it
 * must be filled before choices arrive. play releases any current player first and release resets
 * every static field, so they describe at most one ring. Subscriber events run on the main thread.
 */
package com.obraren.callshow.ring;

import android.media.MediaPlayer;

import com.obraren.callshow.ring.bean.ChooseRingResult;
import com.obraren.callshow.ring.bean.RingList;
import com.obraren.callshow.util.LogUtil;
import com.obraren.sceneadsdk.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声试听：收到事件 31 播放选中的铃声，开始或继续时发 33（铃声 id），播完发 29，停止发 34
 */
public class RingPlayerCtrl {

    private static final String TAG = "RingPlayerCtrl";
    /**
     * 铃声列表首次加载后是否已自动播放第一首
     */
    public static boolean isAutoPlay = false;

    private static final RingPlayerCtrl sInstance = new RingPlayerCtrl();
    /**
     * A copy of the caller's list, so later changes there do not shift the index lookup.
     */
    private static final List<RingList.DataBean.ListBean> sRingList = new ArrayList<>();
    private static MediaPlayer sMediaPlayer;
    private static String sPlayingId;
    /**
     * Set only when pause() stopped a playing ring, so continuePlay() never restarts a ring that
     * was not paused by it.
     */
    private static boolean sPausedByCaller;
    private static int sDuration;

    static {
        // Registering in the static block means the first use of the class, such as putList,
        // starts listening for event 31.
        EventBus.getDefault().register(sInstance);
    }

    public static void putList(List<RingList.DataBean.ListBean> list) {
        sRingList.clear();
        if (list != null) {
            sRingList.addAll(list);
        }
    }

    public static void pause() {
        // A player still preparing is not playing, so pausing then does nothing and the ring
        // starts once prepared.
        if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
            sMediaPlayer.pause();
            sPausedByCaller = true;
        }
    }

    /**
     * Length in ms of the ring that has started playing, 0 while none has.
     */
    public static int getDuration() {
        return sDuration;
    }

    public static void continuePlay() {
        if (sMediaPlayer != null && sPausedByCaller) {
            sPausedByCaller = false;
            sMediaPlayer.start();
            EventBus.getDefault().post(new BaseEvent<>(33, sPlayingId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        if (event.getWhat() == 31 && event.getData() instanceof ChooseRingResult) {
            play((ChooseRingResult) event.getData());
        }
    }

    /**
     * Tapping the ring that is playing stops it; any other ring replaces the one playing.
     */
    private static void play(ChooseRingResult result) {
        int index = result.getPlayIndex();
        // An index outside the list, such as -1, gives no id and leads to the stop branch below.
        String ringId = index >= 0 && index < sRingList.size() ? sRingList.get(index).getId() : null;
        // Read before release() clears sPlayingId: choosing the row that is playing stops it
        // instead of restarting it.
        boolean samePlaying = sPlayingId != null && sPlayingId.equals(ringId);
        release();
        if (samePlaying || ringId == null) {
            EventBus.getDefault().post(new BaseEvent(34));
            return;
        }
        MediaPlayer player = new MediaPlayer();
        sMediaPlayer = player;
        sPlayingId = ringId;
        try {
            player.setDataSource(result.getAudiourl());
            // The duration is stored before start, so getDuration() is already set when the 33
            // event goes out.
            player.setOnPreparedListener(mp -> {
                sDuration = mp.getDuration();
                mp.start();
                EventBus.getDefault().post(new BaseEvent<>(33, ringId));
            });
            player.setOnCompletionListener(mp -> {
                release();
                EventBus.getDefault().post(new BaseEvent(29));
            });
            player.setOnErrorListener((mp, what, extra) -> {
                LogUtil.log(TAG, "play error " + what + ", " + extra);
                release();
                EventBus.getDefault().post(new BaseEvent(34));
                // Returning true marks the error handled, so the completion listener and its 29
                // event do not follow.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.log(TAG, "play failed: " + e.getMessage());
            release();
            EventBus.getDefault().post(new BaseEvent(34));
        }
    }

    private static void release() {
        if (sMediaPlayer != null) {
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
        sPlayingId = null;
        sPausedByCaller = false;
        sDuration = 0;
    }
}

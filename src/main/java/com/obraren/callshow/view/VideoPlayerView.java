/*
 * Plays one theme's video at a time with MediaPlayer, rendering into a TextureView child and
 * looping until start or reset is called again. start releases the previous player, prepares a new
 * one asynchronously and begins playback once prepared unless the screen or the user has paused
 * it. The load-complete listener fires after prepare, on a player error, or when the source cannot
 * be set. Info events become rendering and buffering callbacks that carry the list position passed
 * to start.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obraren.callshow.base.bean.ThemeData;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页共用的一个视频播放器：MediaPlayer 画在 TextureView 上，循环播放，点击暂停/继续
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface OnVideoStateListener {
        /**
         * 第一帧画面出来
         */
        void onRenderingStart(int currentPosition);

        void onUserResume();

        void onUserPause();

        void onBufferingStart(int currentPosition);

        void onBufferingEnd(int currentPosition);
    }

    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }

    /**
     * Only cleared by release, so listeners added once stay across every start.
     */
    private final List<OnVideoStateListener> mListeners = new ArrayList<>();
    private OnLoadCompleteListener mLoadCompleteListener;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ThemeData mThemeData;
    /**
     * -1 while nothing is loaded.
     */
    private int mPosition = -1;
    private boolean mPrepared;
    /**
     * Follows the host's pause and onResume, and survives reset, so a video started while the
     * screen is paused waits for onResume.
     */
    private boolean mPaused;
    private boolean mUserPaused;
    private boolean mRenderingStarted;

    public VideoPlayerView(Context context) {
        super(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            // Taps are ignored until the player is prepared, because pause and start need a
            // prepared player.
            if (mMediaPlayer == null || !mPrepared) {
                return;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mUserPaused = true;
                for (OnVideoStateListener listener : mListeners) {
                    listener.onUserPause();
                }
            } else {
                mUserPaused = false;
                mMediaPlayer.start();
                for (OnVideoStateListener listener : mListeners) {
                    listener.onUserResume();
                }
            }
        });
    }

    public void addOnVideoStateListener(OnVideoStateListener listener) {
        mListeners.add(listener);
    }

    public void setLoadCompleteListener(OnLoadCompleteListener listener) {
        mLoadCompleteListener = listener;
    }

    /**
     * 播放 themeData 的视频，position 是它在列表中的位置，随状态回调带回
     */
    public void start(ThemeData themeData, int position) {
        // Releases any previous player first, so only one video plays at a time.
        reset();
        mThemeData = themeData;
        mPosition = position;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(true);
        // The surface may not exist yet; onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            // Mute is applied here because setIsMute ignores an unprepared player.
            applyMute();
            if (!mPaused && !mUserPaused) {
                mp.start();
            }
            if (mLoadCompleteListener != null) {
                mLoadCompleteListener.onLoadComplete();
            }
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // The previous value decides, so onRenderingStart fires only for the first rendering
            // start since the last reset.
            boolean renderingStarted = mRenderingStarted;
            // Reported once per start: a looping video does not start rendering again.
            mRenderingStarted |= what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
            for (OnVideoStateListener listener : new ArrayList<>(mListeners)) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !renderingStarted) {
                    listener.onRenderingStart(mPosition);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingStart(mPosition);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingEnd(mPosition);
                }
            }
            // False tells MediaPlayer the event was not consumed.
            return false;
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (mLoadCompleteListener != null) {
                mLoadCompleteListener.onLoadComplete();
            }
            // Returning true marks the error handled, so MediaPlayer does not go on to call its
            // completion listener.
            return true;
        });
        try {
            mMediaPlayer.setDataSource(themeData.getVideoUrl());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (mLoadCompleteListener != null) {
                mLoadCompleteListener.onLoadComplete();
            }
        }
    }

    /**
     * 是否正在播放（或准备播放）这个主题
     */
    public boolean isPlaying(ThemeData themeData) {
        // Also true while the player is still preparing.
        return mMediaPlayer != null && themeData != null && themeData.equals(mThemeData);
    }

    /**
     * 视频时长（毫秒），未准备好时为 0
     */
    public long getDuration() {
        // MediaPlayer's duration is only valid after preparation.
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void setIsMute(boolean mute) {
        if (mMediaPlayer != null && mPrepared) {
            float volume = mute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    private void applyMute() {
        setIsMute(VideoItemView.isMute());
    }

    public void pause() {
        // Set even with no player, so a later prepare does not start playback.
        mPaused = true;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 页面回到前台时继续播放（用户自己暂停的除外）
     */
    public void onResume() {
        mPaused = false;
        if (mMediaPlayer != null && mPrepared && !mUserPaused && !mMediaPlayer.isPlaying()) {
            // Mute is reapplied since another page may have toggled the shared flag meanwhile.
            applyMute();
            mMediaPlayer.start();
        }
    }

    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mThemeData = null;
        mPosition = -1;
        mPrepared = false;
        // mUserPaused is cleared but mPaused is kept, so a new video still respects a paused
        // screen.
        mUserPaused = false;
        mRenderingStarted = false;
    }

    public void release() {
        reset();
        mListeners.clear();
        mLoadCompleteListener = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // True tells TextureView that the SurfaceTexture may be released now.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

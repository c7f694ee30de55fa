/*
 * Takes and gives back music-stream audio focus through the AudioManager from the application
 * context. requestAudioFocus asks for permanent gain, so other players pause. releaseAudioFocus
 * abandons focus with the same listener instance, which is what matches the release to the
 * request.
 */
package com.obraren.callshow.util;

import android.content.Context;
import android.media.AudioManager;

import com.obraren.callshow.base.CallShowApplication;

/**
 * 短视频页可见时抢占音频焦点，让其它播放暂停
 */
public class AudioUtil {

    /**
     * The listener ignores focus changes. It exists to give the request and the abandon one shared
     * identity.
     */
    private static final AudioManager.OnAudioFocusChangeListener sListener = focusChange -> {
    };

    public static void requestAudioFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.requestAudioFocus(sListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void releaseAudioFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(sListener);
        }
    }

    private static AudioManager getAudioManager() {
        Context context = CallShowApplication.getContext();
        // Null while the application context is not yet available; both public calls then do
        // nothing.
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}

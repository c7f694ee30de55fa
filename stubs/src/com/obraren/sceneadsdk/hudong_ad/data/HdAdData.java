// Stand-in for the maker's ad SDK interactive-ad data: regView() marks the view as the ad's and
// makes a click on it an ad click.
package com.obraren.sceneadsdk.hudong_ad.data;

import android.view.View;

import com.obraren.sceneadsdk.hudong_ad.listener.IHdAdListener;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class HdAdData {

    private static final Map<View, String> sRegistered = Collections.synchronizedMap(new WeakHashMap<>());

    private final String mPosition;
    private final IHdAdListener mListener;

    public HdAdData(String position, IHdAdListener listener) {
        mPosition = position;
        mListener = listener;
    }

    public String getPosition() {
        return mPosition;
    }

    public void regView(View view) {
        sRegistered.put(view, mPosition);
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClick();
            }
        });
    }

    /** The ad position the view was registered for, or null. */
    public static String getRegisteredPosition(View view) {
        return sRegistered.get(view);
    }

    public static boolean isRegistered(View view) {
        return sRegistered.containsKey(view);
    }
}

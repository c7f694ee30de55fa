// Stand-in for the maker's ad SDK interactive-ad data: regView() puts AdWorker's plain placeholder
// into the view (a container), marks the view as an ad's (isRegistered) and makes a click on it an
// ad click.
package com.obraren.sceneadsdk.hudong_ad.data;

import android.view.View;
import android.view.ViewGroup;

import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.hudong_ad.listener.IHdAdListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class HdAdData {

    private static final Set<View> sRegistered = Collections.newSetFromMap(new WeakHashMap<>());

    private final IHdAdListener mListener;

    public HdAdData(IHdAdListener listener) {
        mListener = listener;
    }

    public void regView(View view) {
        if (view instanceof ViewGroup) {
            AdWorker.addPlaceholder((ViewGroup) view);
        }
        sRegistered.add(view);
        view.setOnClickListener(v -> mListener.onAdClick());
    }

    public static boolean isRegistered(View view) {
        return sRegistered.contains(view);
    }
}

// Stand-in for the maker's ad SDK entry SceneAdSdk: launch() only records the protocol it is given
// (no SDK pages exist here).
package com.obraren.sceneadsdk.core;

import android.content.Context;

public class SceneAdSdk {

    private static String sLastLaunchProtocol;

    public static void launch(Context context, String protocol) {
        sLastLaunchProtocol = protocol;
    }

    public static String getLastLaunchProtocol() {
        return sLastLaunchProtocol;
    }
}

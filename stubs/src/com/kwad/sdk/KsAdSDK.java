// Stand-in for the short-video content SDK entry KsAdSDK (plain, no content service):
// getAdManager().loadContentPage(scene) gives a page whose fragment only shows the scene id.
package com.kwad.sdk;

import com.kwad.sdk.export.i.KsContentPage;
import com.kwad.sdk.protocol.model.AdScene;

public class KsAdSDK {

    private static final LoadManager sLoadManager = new LoadManager();

    public static LoadManager getAdManager() {
        return sLoadManager;
    }

    public static class LoadManager {

        public KsContentPage loadContentPage(AdScene adScene) {
            return adScene == null ? null : new KsContentPage(adScene.getPosId());
        }
    }
}

// Stand-in for the short-video content SDK's AdScene: the id of a content placement.
package com.kwad.sdk.protocol.model;

public class AdScene {

    public final long mPosId;

    public AdScene(long posId) {
        mPosId = posId;
    }

    public long getPosId() {
        return mPosId;
    }
}

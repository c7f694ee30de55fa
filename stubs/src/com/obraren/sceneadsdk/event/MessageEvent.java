// Stand-in for the maker's ad SDK MessageEvent: a BaseEvent whose data is a string.
package com.obraren.sceneadsdk.event;

public class MessageEvent extends BaseEvent<String> {

    public MessageEvent(int what) {
        super(what);
    }

    public MessageEvent(int what, String data) {
        super(what, data);
    }
}

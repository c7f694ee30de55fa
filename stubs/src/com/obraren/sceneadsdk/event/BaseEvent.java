// Stand-in for the maker's ad SDK BaseEvent: an event-bus message with a type and optional data.
package com.obraren.sceneadsdk.event;

public class BaseEvent<T> {

    private final int mWhat;
    private final T mData;

    public BaseEvent(int what) {
        this(what, null);
    }

    public BaseEvent(int what, T data) {
        mWhat = what;
        mData = data;
    }

    public int getWhat() {
        return mWhat;
    }

    public T getData() {
        return mData;
    }
}

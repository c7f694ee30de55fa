// Stand-in for the ad SDK's obfuscated event-bus facade: a() is the default bus, a(obj) registers,
// c(obj) unregisters, d(event) posts, all handed on to EventBus.getDefault().
package com.mercury.sdk;

import org.greenrobot.eventbus.EventBus;

public class ayz {

    private static final ayz sDefault = new ayz();

    public static ayz a() {
        return sDefault;
    }

    public void a(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void c(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}

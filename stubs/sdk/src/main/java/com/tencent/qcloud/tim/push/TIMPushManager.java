// Stand-in for Tencent push (com.tencent.qcloud.tim.push): registration answers at once with a registration id made
// here; nothing reaches a real push service. Hand-ins for tests and the start command: clickNotification(ext) and
// the Java system property stub.push.click (read once) deliver a notification click, receiveMessage(...) an online
// message, revokeMessage(id) a revoke. A click handed in before the app adds its listener waits for it, as a click
// that starts the app does.
package com.tencent.qcloud.tim.push;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMPushManager {
    private static final TIMPushManager INSTANCE = new TIMPushManager();

    private final List<TIMPushListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> pendingClicks = new ArrayList<>();
    private final String registrationId = "stub-push-" + UUID.randomUUID();
    private boolean registered;

    private TIMPushManager() {
        String click = System.getProperty("stub.push.click");
        if (click != null) pendingClicks.add(click);
    }

    public static TIMPushManager getInstance() { return INSTANCE; }

    public void addPushListener(TIMPushListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        List<String> clicks;
        synchronized (this) {
            clicks = new ArrayList<>(pendingClicks);
            pendingClicks.clear();
        }
        for (String ext : clicks) listener.onNotificationClicked(ext);
    }

    public void removePushListener(TIMPushListener listener) { listeners.remove(listener); }

    /** This stand-in posts no system notifications, so there is nothing to hold back. */
    public void disablePostNotificationInForeground(boolean disable) {}

    @SuppressWarnings("unchecked")
    public <T> void registerPush(Context context, int sdkAppId, String appKey, TIMPushCallback<T> callback) {
        if (context == null || sdkAppId <= 0) {
            callback.onError(-1, "invalid sdkAppId", null);
            return;
        }
        synchronized (this) { registered = true; }
        ((TIMPushCallback<Object>) callback).onSuccess(registrationId);
    }

    public void getRegistrationID(TIMPushCallback<String> callback) {
        boolean on;
        synchronized (this) { on = registered; }
        callback.onSuccess(on ? registrationId : "");
    }

    public <T> void unRegisterPush(TIMPushCallback<T> callback) {
        synchronized (this) { registered = false; }
        callback.onSuccess(null);
    }

    /** Hand-in: the user taps a notification whose payload is ext. */
    public static void clickNotification(String ext) {
        if (INSTANCE.listeners.isEmpty()) {
            synchronized (INSTANCE) { INSTANCE.pendingClicks.add(ext); }
            return;
        }
        for (TIMPushListener l : INSTANCE.listeners) l.onNotificationClicked(ext);
    }

    /** Hand-in: a push message arrives while the app runs. */
    public static void receiveMessage(String messageID, String title, String desc, String ext) {
        TIMPushMessage message = new TIMPushMessage(messageID, title, desc, ext);
        for (TIMPushListener l : INSTANCE.listeners) l.onRecvPushMessage(message);
    }

    /** Hand-in: a sent push message is withdrawn. */
    public static void revokeMessage(String messageID) {
        for (TIMPushListener l : INSTANCE.listeners) l.onRevokePushMessage(messageID);
    }
}

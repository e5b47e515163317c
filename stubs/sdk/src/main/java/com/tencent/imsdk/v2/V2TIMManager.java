// Stand-in for Tencent IM v2 (com.tencent.imsdk.v2): a working in-process replacement for the calls the app makes.
// It keeps, in this process, the logged-in user and its profile, groups with their members and a message sequence
// per group. Login needs an initialised SDK, a user id and a non-blank userSig. A text sent to a group gets an id,
// a time (seconds) and the group's next sequence; as with the real service the sender's own listeners do not get it
// back, while a message from another member (handed in with deliverGroupText) reaches every message listener of a
// user who is in that group. Error codes: 6013 not initialised, 6014 not logged in, 6017 invalid parameter,
// 10007 not a member of the group.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_INITIALIZED = 6013, ERR_SDK_NOT_LOGGED_IN = 6014, ERR_INVALID_PARAMETERS = 6017,
            ERR_NOT_GROUP_MEMBER = 10007, ERR_SENDER_MUTED = 10017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();

    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private final Map<String, Long> groupSeq = new HashMap<>();
    private final Set<String> mutedMembers = new HashSet<>();
    private int sdkAppId;
    private String loginUser;
    private String nickname = "", faceUrl = "";
    private long nextMessage;

    public static V2TIMManager getInstance() { return INSTANCE; }

    public static V2TIMMessageManager getMessageManager() { return MESSAGES; }

    public synchronized boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null || sdkAppID <= 0) return false;
        sdkAppId = sdkAppID;
        // The connection comes up after init, so listeners added right after initSDK hear it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkAppId == 0) return;
            for (V2TIMSDKListener l : sdkListeners) l.onConnecting();
            for (V2TIMSDKListener l : sdkListeners) l.onConnectSuccess();
        });
        return true;
    }

    public synchronized void unInitSDK() {
        leaveAll();
        sdkAppId = 0;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) { sdkListeners.remove(listener); }

    public synchronized int getLoginStatus() { return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED; }

    public synchronized String getLoginUser() { return loginUser; }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = sdkAppId == 0 ? ERR_SDK_NOT_INITIALIZED : blank(userID) || blank(userSig) ? ERR_INVALID_PARAMETERS : 0;
            if (code == 0 && !userID.equals(loginUser)) {
                leaveAll();
                loginUser = userID;
            }
        }
        done(callback, code);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (this) { leaveAll(); }
        done(callback, 0);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loginUser == null ? ERR_SDK_NOT_LOGGED_IN : info == null ? ERR_INVALID_PARAMETERS : 0;
            if (code == 0) {
                if (info.getNickname() != null) nickname = info.getNickname();
                if (info.getFaceUrl() != null) faceUrl = info.getFaceUrl();
            }
        }
        done(callback, code);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loginUser == null ? ERR_SDK_NOT_LOGGED_IN : blank(groupID) ? ERR_INVALID_PARAMETERS : 0;
            if (code == 0) groupMembers.computeIfAbsent(groupID, k -> new HashSet<>()).add(loginUser);
        }
        done(callback, code);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        int code;
        synchronized (this) {
            code = loginUser == null ? ERR_SDK_NOT_LOGGED_IN : !isMember(groupID, loginUser) ? ERR_NOT_GROUP_MEMBER : 0;
            if (code == 0) groupMembers.get(groupID).remove(loginUser);
        }
        done(callback, code);
    }

    /** Returns the new message's id, or null when the send fails. */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = null;
        int code;
        synchronized (this) {
            code = loginUser == null ? ERR_SDK_NOT_LOGGED_IN : blank(text) || blank(groupID) ? ERR_INVALID_PARAMETERS
                    : !isMember(groupID, loginUser) ? ERR_NOT_GROUP_MEMBER
                    : mutedMembers.contains(groupID + "/" + loginUser) ? ERR_SENDER_MUTED : 0;
            if (code == 0) msg = newMessage(groupID, loginUser, nickname, faceUrl, text);
        }
        if (callback != null) {
            if (msg != null) callback.onSuccess(msg); else callback.onError(code, describe(code));
        }
        return msg == null ? null : msg.msgID;
    }

    /**
     * Hand-in for tests and the start command: a text from another member of a group. It reaches every message
     * listener while the logged-in user is in that group and is not the sender; returns the message id, or null
     * when nobody here receives it.
     */
    /** Hand-in for tests: a group admin mutes (or unmutes) a member, whose sends then fail with 10017. */
    public static void muteMember(String groupID, String userID, boolean muted) {
        synchronized (INSTANCE) {
            if (muted) INSTANCE.mutedMembers.add(groupID + "/" + userID); else INSTANCE.mutedMembers.remove(groupID + "/" + userID);
        }
    }

    public static String deliverGroupText(String groupID, String senderID, String senderNickname, String text) {
        V2TIMMessage msg;
        synchronized (INSTANCE) {
            if (INSTANCE.loginUser == null || INSTANCE.loginUser.equals(senderID) || !INSTANCE.isMember(groupID, INSTANCE.loginUser)) return null;
            msg = INSTANCE.newMessage(groupID, senderID, senderNickname == null ? "" : senderNickname, "", text);
        }
        for (V2TIMAdvancedMsgListener l : MESSAGES.listeners) l.onRecvNewMessage(msg);
        return msg.msgID;
    }

    private V2TIMMessage newMessage(String groupID, String sender, String nick, String face, String text) {
        long seq = groupSeq.merge(groupID, 1L, Long::sum);
        return new V2TIMMessage("stub-msg-" + (++nextMessage) + "-" + System.nanoTime(), groupID, sender, nick, face,
                text, System.currentTimeMillis() / 1000, seq);
    }

    private boolean isMember(String groupID, String user) {
        Set<String> members = groupID == null ? null : groupMembers.get(groupID);
        return members != null && members.contains(user);
    }

    private void leaveAll() {
        if (loginUser != null) for (Set<String> members : groupMembers.values()) members.remove(loginUser);
        loginUser = null;
        nickname = "";
        faceUrl = "";
    }

    private static void done(V2TIMCallback callback, int code) {
        if (callback == null) return;
        if (code == 0) callback.onSuccess(); else callback.onError(code, describe(code));
    }

    private static String describe(int code) {
        switch (code) {
            case ERR_SDK_NOT_INITIALIZED: return "sdk not initialized";
            case ERR_SDK_NOT_LOGGED_IN: return "not logged in";
            case ERR_NOT_GROUP_MEMBER: return "not a group member";
            case ERR_SENDER_MUTED: return "sender is muted";
            default: return "invalid parameters";
        }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
}

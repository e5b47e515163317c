// Stand-in for Tencent push (com.tencent.qcloud.tim.push): what the app hears from the push service.
package com.tencent.qcloud.tim.push;

public interface TIMPushListener {
    void onRecvPushMessage(TIMPushMessage message);

    void onRevokePushMessage(String messageID);

    void onNotificationClicked(String ext);
}

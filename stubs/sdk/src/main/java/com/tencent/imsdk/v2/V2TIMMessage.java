// Stand-in for Tencent IM v2 (com.tencent.imsdk.v2): a message as the in-process replacement builds it.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    final String msgID, groupID, sender, nickName, faceUrl;
    final V2TIMTextElem textElem;
    final long timestamp, seq;

    V2TIMMessage(String msgID, String groupID, String sender, String nickName, String faceUrl, String text, long timestamp, long seq) {
        this.msgID = msgID;
        this.groupID = groupID;
        this.sender = sender;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.textElem = new V2TIMTextElem(text);
        this.timestamp = timestamp;
        this.seq = seq;
    }

    public int getElemType() { return V2TIM_ELEM_TYPE_TEXT; }

    public String getMsgID() { return msgID; }

    public String getGroupID() { return groupID; }

    public V2TIMTextElem getTextElem() { return textElem; }

    public String getSender() { return sender; }

    /** Group name cards are not kept; the nickname is what shows. */
    public String getNameCard() { return ""; }

    public String getNickName() { return nickName; }

    public String getFaceUrl() { return faceUrl; }

    /** Seconds since the epoch. */
    public long getTimestamp() { return timestamp; }

    public long getSeq() { return seq; }
}

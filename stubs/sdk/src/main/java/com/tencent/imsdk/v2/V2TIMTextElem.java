// Stand-in for Tencent IM v2 (com.tencent.imsdk.v2): the text body of a message.
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    private final String text;

    V2TIMTextElem(String text) { this.text = text; }

    public String getText() { return text; }
}

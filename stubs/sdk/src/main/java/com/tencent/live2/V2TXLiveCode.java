// Stand-in for the Tencent LiteAV live player (com.tencent.live2): result, warning and error codes.
package com.tencent.live2;

public final class V2TXLiveCode {
    public static final int V2TXLIVE_OK = 0;
    public static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;
    public static final int V2TXLIVE_WARNING_NETWORK_BUSY = 1101;

    private V2TXLiveCode() {}
}

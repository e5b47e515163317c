// Stand-in for the Tencent LiteAV live player (com.tencent.live2): fill modes and playback statistics.
package com.tencent.live2;

public final class V2TXLiveDef {
    private V2TXLiveDef() {}

    public enum V2TXLiveFillMode { V2TXLiveFillModeFill, V2TXLiveFillModeFit, V2TXLiveFillModeScaleFill }

    public static class V2TXLivePlayerStatistics {
        public int fps, netSpeed, width, height, videoBitrate, audioBitrate;
    }
}

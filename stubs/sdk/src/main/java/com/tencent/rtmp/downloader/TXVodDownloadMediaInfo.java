// Stand-in for the Tencent LiteAV downloader (com.tencent.rtmp.downloader): one download task.
package com.tencent.rtmp.downloader;

public class TXVodDownloadMediaInfo {
    private final String url;

    TXVodDownloadMediaInfo(String url) { this.url = url; }

    public String getUrl() { return url; }

    /** 0..1. */
    public float getProgress() { return 0f; }

    /** Where the finished file plays from; empty, as this stand-in finishes no download. */
    public String getPlayPath() { return ""; }
}

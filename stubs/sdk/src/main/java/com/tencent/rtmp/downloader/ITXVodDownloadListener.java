// Stand-in for the Tencent LiteAV downloader (com.tencent.rtmp.downloader): download events.
package com.tencent.rtmp.downloader;

public interface ITXVodDownloadListener {
    void onDownloadStart(TXVodDownloadMediaInfo info);

    void onDownloadProgress(TXVodDownloadMediaInfo info);

    void onDownloadStop(TXVodDownloadMediaInfo info);

    void onDownloadFinish(TXVodDownloadMediaInfo info);

    void onDownloadError(TXVodDownloadMediaInfo info, int errorCode, String msg);

    int hlsKeyVerify(TXVodDownloadMediaInfo info, String url, byte[] data);
}

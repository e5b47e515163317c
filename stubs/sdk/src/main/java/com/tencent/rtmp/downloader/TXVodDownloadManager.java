// Stand-in for the Tencent LiteAV downloader (com.tencent.rtmp.downloader): fetches nothing. startDownloadUrl
// reports, on the main looper, the start and then an error (the stand-in has no network), so the app keeps playing
// from the URL.
package com.tencent.rtmp.downloader;

import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TXVodDownloadManager {
    public static final int DOWNLOAD_ERR_NETWORK = -5005;

    private static final TXVodDownloadManager INSTANCE = new TXVodDownloadManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TXVodDownloadMediaInfo> tasks = new CopyOnWriteArrayList<>();
    private volatile ITXVodDownloadListener listener;

    public static TXVodDownloadManager getInstance() { return INSTANCE; }

    public List<TXVodDownloadMediaInfo> getDownloadMediaInfoList() { return tasks; }

    public void setListener(ITXVodDownloadListener listener) { this.listener = listener; }

    public TXVodDownloadMediaInfo startDownloadUrl(String url, String userName) {
        TXVodDownloadMediaInfo info = new TXVodDownloadMediaInfo(url);
        tasks.add(info);
        handler.post(() -> {
            ITXVodDownloadListener l = listener;
            if (l != null) l.onDownloadStart(info);
        });
        handler.postDelayed(() -> {
            tasks.remove(info);
            ITXVodDownloadListener l = listener;
            if (l != null) l.onDownloadError(info, DOWNLOAD_ERR_NETWORK, "no network in this stand-in");
        }, 500);
        return info;
    }
}

// Stand-in for Tencent LiteAV (com.tencent.rtmp): global cache settings, kept and otherwise unused.
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {
    static volatile String cacheFolderPath;
    static volatile int maxCacheSizeMb;

    public static void setCacheFolderPath(String path) { cacheFolderPath = path; }

    public static void setMaxCacheSize(int sizeMb) { maxCacheSizeMb = sizeMb; }
}

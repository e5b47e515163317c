// Stand-in for Tencent LiteAV (com.tencent.rtmp): the licence call is accepted and checks nothing.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    public static TXLiveBase getInstance() { return INSTANCE; }

    public void setLicence(Context context, String url, String key) {}
}

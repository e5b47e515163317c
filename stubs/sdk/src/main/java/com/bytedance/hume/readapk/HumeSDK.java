// Stand-in for Bytedance HumeSDK (com.bytedance.hume.readapk): this install carries no ad channel, so the answer is "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) { return ""; }
}

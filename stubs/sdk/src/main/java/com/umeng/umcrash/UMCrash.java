// Stand-in for Umeng APM (com.umeng.umcrash): its crash and performance SDK is native code for Android only; the
// config is accepted and nothing is collected.
package com.umeng.umcrash;

import android.os.Bundle;

public class UMCrash {
    public static void initConfig(Bundle config) {}
}

// Stand-in for Bytedance ad conversion (com.bytedance.ads.convert): sends nothing; init and the launch event report
// success to the lifecycle callback.
package com.bytedance.ads.convert;

import android.app.Application;
import android.content.Context;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    private static volatile BDConvertLifecycleCallback callback;

    public static void init(Application application, BDConvertConfig config) {
        callback = config == null ? null : config.lifecycleCallback;
        if (callback != null) callback.onInitSuccess();
    }

    public static void sendLaunchEvent(Context context) {
        BDConvertLifecycleCallback c = callback;
        if (c != null) c.onEventSendSuccess("launch_app", "stub-" + System.nanoTime());
    }
}

// Stand-in for Bytedance ad conversion (com.bytedance.ads.convert.config): init options (only the callback is kept).
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.depend.CustomOaidCallback;

public class BDConvertConfig {
    public BDConvertLifecycleCallback lifecycleCallback;

    public void setEnableOAID(boolean enable) {}

    public void setAutoSendLaunchEvent(boolean enable) {}

    public void setLifecycleCallback(BDConvertLifecycleCallback callback) { lifecycleCallback = callback; }

    public void setCustomOaidCallback(CustomOaidCallback callback) {}
}

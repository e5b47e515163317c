// Stand-in for Bytedance ad conversion (com.bytedance.ads.convert.depend): supplies a device id in place of the OAID.
package com.bytedance.ads.convert.depend;

public interface CustomOaidCallback {
    String get();
}

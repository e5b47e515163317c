// Stand-in for Bytedance ad conversion (com.bytedance.ads.convert.event): conversion events are accepted and dropped.
package com.bytedance.ads.convert.event;

public class ConvertReportHelper {
    public static void onEventRegister(String method, boolean success) {}
}

// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): once UMConfigure.init has taken effect, each event
// (with its parameters), page start and end, and profile sign-in/off is printed to standard output as a line
// "[umeng] ..." and kept in events() for tests. Nothing is uploaded.
package com.umeng.analytics;

import android.content.Context;
import com.umeng.commonsdk.UMConfigure;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    public enum PageMode { MANUAL }

    private static final List<String> recorded = new CopyOnWriteArrayList<>();

    /** Hand-in for tests: what was recorded so far, as printed. */
    public static List<String> events() { return recorded; }

    public static void setPageCollectionMode(PageMode mode) {}

    public static void onEventObject(Context context, String eventId, Map<String, Object> properties) {
        record("event " + eventId + " " + new TreeMap<>(properties));
    }

    public static void onPageStart(String page) { record("page_start " + page); }

    public static void onPageEnd(String page) { record("page_end " + page); }

    public static void onProfileSignIn(String userId) { record("sign_in " + userId); }

    public static void onProfileSignIn(String provider, String userId) { record("sign_in " + provider + " " + userId); }

    public static void onProfileSignOff() { record("sign_off"); }

    public static void userProfile(String key, Object value) { record("profile " + key + "=" + value); }

    private static void record(String line) {
        if (!UMConfigure.isInit()) return;
        recorded.add(line);
        System.out.println("[umeng] " + line);
    }
}

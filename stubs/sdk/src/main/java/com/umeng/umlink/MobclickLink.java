// Stand-in for Umeng U-Link (com.umeng.umlink): resolves nothing remotely. handleUMLinkURI hands the link given to it
// on to the listener (its path and query parameters). getInstallParams answers a first install with no link (empty
// parameters, empty Uri) unless an install link was handed in with setInstallLink(uri) or the Java system property
// stub.umlink.install; then it answers with that link's query parameters and the link.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;
import java.util.HashMap;

public class MobclickLink {
    private static volatile Uri installLink;

    /** Hand-in for tests and the start command: the link this install came from (null: none). */
    public static void setInstallLink(Uri uri) { installLink = uri; }

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null) {
            listener.onError("empty link");
            return;
        }
        listener.onLink(uri.getPath() == null ? "" : uri.getPath(), params(uri));
    }

    public static void getInstallParams(Context context, boolean clipboardEnabled, UMLinkListener listener) {
        Uri link = installLink;
        String property = System.getProperty("stub.umlink.install");
        if (link == null && property != null && !property.trim().isEmpty()) link = Uri.parse(property.trim());
        if (link == null) listener.onInstall(new HashMap<>(), Uri.EMPTY);
        else listener.onInstall(params(link), link);
    }

    private static HashMap<String, String> params(Uri uri) {
        HashMap<String, String> map = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}

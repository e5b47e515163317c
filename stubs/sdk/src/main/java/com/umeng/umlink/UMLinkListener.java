// Stand-in for Umeng U-Link (com.umeng.umlink): the link and install answers.
package com.umeng.umlink;

import android.net.Uri;
import java.util.HashMap;

public interface UMLinkListener {
    /** A link opened the app: its path and query parameters. */
    void onLink(String path, HashMap<String, String> params);

    /** First-install answer: the parameters and link the install came from (both empty when it came from none). */
    void onInstall(HashMap<String, String> installParams, Uri uri);

    void onError(String error);
}

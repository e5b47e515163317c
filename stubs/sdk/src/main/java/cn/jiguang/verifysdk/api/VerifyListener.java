// Stand-in for JVerification (cn.jiguang.verifysdk.api): the result of loginAuth (content is the token on success).
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject operatorReturn);
}

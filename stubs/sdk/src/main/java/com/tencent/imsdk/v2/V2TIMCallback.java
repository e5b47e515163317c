// Stand-in for Tencent IM v2 (com.tencent.imsdk.v2): the result callback of a call that returns nothing.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}

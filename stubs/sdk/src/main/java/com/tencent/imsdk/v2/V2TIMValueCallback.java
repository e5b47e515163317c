// Stand-in for Tencent IM v2 (com.tencent.imsdk.v2): the result callback of a call that returns a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T value);

    void onError(int code, String desc);
}

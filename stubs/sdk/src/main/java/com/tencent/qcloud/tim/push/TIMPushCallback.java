// Stand-in for Tencent push (com.tencent.qcloud.tim.push): the result callback of a push call.
package com.tencent.qcloud.tim.push;

public abstract class TIMPushCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(int code, String desc, T data);
}

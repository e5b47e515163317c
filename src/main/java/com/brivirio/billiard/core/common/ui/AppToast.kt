package com.brivirio.billiard.core.common.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** 应用内 Toast 入口，统一使用 Application Context */
object AppToast {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context.applicationContext ?: context, text, duration)

    fun makeText(context: Context, @StringRes resId: Int, duration: Int): Toast =
        Toast.makeText(context.applicationContext ?: context, resId, duration)
}

/** 无 Context 的调用方使用的系统 Toast；由 Application 安装 */
object SystemToastService {
    @Volatile
    private var appContext: Context? = null

    fun install(context: Context) {
        appContext = context.applicationContext
    }

    fun show(@StringRes resId: Int) {
        appContext?.let { AppToast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
    }
}

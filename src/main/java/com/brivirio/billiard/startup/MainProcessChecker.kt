/*
 * Decides whether the running process is the app's main process by checking that its process name
 * equals the package name. The name comes from Application.getProcessName on API 28 and above, and
 * from the running-process entry whose pid matches on older versions. If either source gives null,
 * the name is read from /proc/self/cmdline instead. A name that still cannot be found counts as
 * not the main process.
 */
package com.brivirio.billiard.startup

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

/**
 * 主进程判定工具
 */
internal object MainProcessChecker {

    /**
     * 判断当前进程是否为应用主进程。
     *
     * @param context 用于读取包名与系统进程信息的上下文
     * @return 当前进程是否为应用主进程
     */
    fun isMainProcess(context: Context): Boolean {
        // The elvis fallback applies to the whole if-expression, so the /proc read also runs on
        // API 28+ whenever the system call returns null.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            activityManager?.runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }
                ?.processName
        } ?: readProcProcessName()

        return matches(context.packageName, processName)
    }

    /**
     * 纯逻辑判定入口。
     *
     * @param packageName 当前应用包名
     * @param processName 当前进程名
     * @return 进程名是否等于包名
     */
    internal fun matches(packageName: String, processName: String?): Boolean {
        // A null processName never equals a String package name, so an unknown process name yields
        // false.
        return processName == packageName
    }

    /**
     * 从 `/proc/self/cmdline` 兜底读取当前进程名。
     *
     * 系统接口未能给出进程名时使用；读取失败或内容为空时返回 null。
     */
    private fun readProcProcessName(): String? {
        return runCatching {
            File("/proc/self/cmdline")
                .bufferedReader()
                .use { it.readText().trimEnd('\u0000').trim() }
                .ifEmpty { null }
        }.getOrNull()
    }
}

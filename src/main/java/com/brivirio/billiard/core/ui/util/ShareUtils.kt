package com.brivirio.billiard.core.ui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.R

object ShareUtils {
    /** Copies [text] to the clipboard; false when the clipboard is unavailable or refuses it. */
    fun copyToClipboard(context: Context, text: String, showToast: Boolean = true): Boolean = runCatching {
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text))
        if (showToast) AppToast.makeText(context, R.string.common_copy_success, Toast.LENGTH_SHORT).show()
        true
    }.getOrDefault(false)

    /** Opens [url] in another app; false when no app can take it. */
    fun openInBrowser(context: Context, url: String): Boolean = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    }.getOrDefault(false)
}

/*
 * Opens a page from a raw request or an already resolved in-app page, reporting the outcome as
 * PageOpenResult.
 */
package com.brivirio.billiard.core.navigation

import android.content.Context

interface PageManager {
    /**
     * 打开一个请求。
     */
    fun open(context: Context, request: PageOpenRequest): PageOpenResult

    /**
     * 直接打开一个应用内页面。
     */
    fun open(context: Context, page: InAppPage, source: String? = null): PageOpenResult
}

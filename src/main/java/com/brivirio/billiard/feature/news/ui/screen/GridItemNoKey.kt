/*
 * A function that ignores its argument and always returns null; INSTANCE holds one shared object
 * of it.
 */
package com.brivirio.billiard.feature.news.ui.screen

import kotlin.jvm.internal.Lambda

class GridItemNoKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = GridItemNoKey()
    }
}

/*
 * A singleton reference to the one-String constructor of SearchUiEffect.OpenNewsDetail; each
 * invoke wraps the given url in a new effect instance.
 */
package com.brivirio.billiard.feature.data.ui.vm

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal object OpenNewsDetailFactory : FunctionReferenceImpl(
    1, SearchUiEffect.OpenNewsDetail::class.java, "<init>", "<init>(Ljava/lang/String;)V", 0
), Function1<String, SearchUiEffect.OpenNewsDetail> {
    override fun invoke(url: String): SearchUiEffect.OpenNewsDetail {
        return SearchUiEffect.OpenNewsDetail(url)
    }
}

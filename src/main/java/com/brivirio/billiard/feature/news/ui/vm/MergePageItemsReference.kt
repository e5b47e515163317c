/*
 * Callable reference of arity two bound to a NewsViewModel receiver; invoking it casts the
 * receiver back to NewsViewModel and forwards both item lists to mergePageItems, returning the
 * merged list.
 */
package com.brivirio.billiard.feature.news.ui.vm

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MergePageItemsReference(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        NewsViewModel::class.java,
        "mergePageItems",
        "mergePageItems(Ljava/util/List;Ljava/util/List;)Ljava/util/List;",
        0,
    ),
    Function2<List<NewsUiItem>, List<NewsUiItem>, List<NewsUiItem>> {

    override fun invoke(
        currentItems: List<NewsUiItem>,
        loadedItems: List<NewsUiItem>,
    ): List<NewsUiItem> {
        return (receiver as NewsViewModel).mergePageItems(currentItems, loadedItems)
    }
}

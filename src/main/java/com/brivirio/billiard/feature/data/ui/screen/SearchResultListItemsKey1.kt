/*
 * Index i must lie within items, and key must return non-null.
 */
package com.brivirio.billiard.feature.data.ui.screen

/** 按下标取出 items 中的元素并计算其 key。 */
class SearchResultListItemsKey1(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

package com.brivirio.billiard.feature.news.ui.screen

/**
 * `LazyListScope.items` 的默认 lambda — 对任意 item 返回 null。
 */
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list key the item by its position.
     */
    override fun invoke(item: Any?): Any? = null
}

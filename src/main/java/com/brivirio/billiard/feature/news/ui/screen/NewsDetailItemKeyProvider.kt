package com.brivirio.billiard.feature.news.ui.screen

/** Provides stable keys for lazy list items. */
class NewsDetailItemKeyProvider(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Keys must be unique across items; a lazy list rejects duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

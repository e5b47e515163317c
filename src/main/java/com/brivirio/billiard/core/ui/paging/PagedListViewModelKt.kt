/*
 * Defines the page size PagedListViewModel uses when a subclass passes none.
 */
@file:JvmName("PagedListViewModelKt")

package com.brivirio.billiard.core.ui.paging

const val DEFAULT_PAGE_SIZE = 10

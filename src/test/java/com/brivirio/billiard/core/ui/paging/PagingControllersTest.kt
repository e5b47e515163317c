/*
 * Exercises PagedListController and DateCursorPagedListController on an unconfined dispatcher.
 * Each controller reads and writes its UI state through provider and updater lambdas backed by a
 * field of a fake source. Each one also loads through that source, which records the pages asked
 * for or fails on demand. The tests cover the first load, appending, refresh, retries after
 * errors, a request key that changes during a load, and date-cursor loading in both directions.
 */
package com.brivirio.billiard.core.ui.paging

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DateCursorPage
import com.brivirio.billiard.core.data.repository.DateCursorRequest
import com.brivirio.billiard.core.data.repository.PagedResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PagingControllersTest {
    /**
     * Unconfined runs each launched coroutine in the calling thread until it suspends; the fake
     * loads never suspend, so every load is done when the controller call returns.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /** Pages of two numbered items; three pages in all; [fail] makes the next load fail. */
    private class Pages {
        var fail = false
        val asked = mutableListOf<Int>()
        var state = PagedListUiState<Int>()
        // Page n holds n*10 and n*10+1, so page 2 gives 20 and 21; the last argument is true only
        // below page 3, and the tests treat page 3 as the end.
        fun load(pageNum: Int): AppResult<PagedResult<Int>> {
            asked += pageNum
            if (fail) return AppResult.Failure(AppError.Network)
            return AppResult.Success(PagedResult(listOf(pageNum * 10, pageNum * 10 + 1), pageNum, 2, 6, pageNum < 3))
        }
    }

    /**
     * The Unit request key never changes between loads.
     */
    private fun paged(p: Pages) = PagedListController<Int, Unit>(
        scope = scope,
        stateProvider = { p.state },
        stateUpdater = { p.state = it },
        loadPage = { _, pageNum, _ -> p.load(pageNum) },
        requestKeyProvider = {},
    )

    @Test
    fun enterLoadsTheFirstPage() {
        val p = Pages()
        paged(p).enter()
        assertEquals(listOf(10, 11), p.state.items)
        assertEquals(1, p.state.pageNum)
        assertFalse(p.state.isInitialLoading)
    }

    @Test
    fun loadMoreAppendsUntilTheLastPage() {
        val p = Pages()
        val c = paged(p)
        // The fourth call finds the end reached after page 3 and asks for nothing more, as the
        // recorded pages 1, 2, 3 show.
        c.enter(); c.loadMore(); c.loadMore(); c.loadMore()
        assertEquals(listOf(10, 11, 20, 21, 30, 31), p.state.items)
        assertTrue(p.state.isEndReached)
        assertEquals(listOf(1, 2, 3), p.asked)
    }

    @Test
    fun refreshReplacesTheItemsWithTheFirstPage() {
        val p = Pages()
        val c = paged(p)
        // Refresh after two pages drops everything past the first page and clears the refreshing
        // flag once done.
        c.enter(); c.loadMore(); c.refresh()
        assertEquals(listOf(10, 11), p.state.items)
        assertFalse(p.state.isRefreshing)
    }

    @Test
    fun initialErrorThenRetryLoads() {
        val p = Pages().apply { fail = true }
        val c = paged(p)
        c.enter()
        assertEquals(AppError.Network, p.state.initialError)
        p.fail = false
        c.retryInitial()
        assertNull(p.state.initialError)
        assertEquals(listOf(10, 11), p.state.items)
    }

    @Test
    fun loadMoreErrorKeepsItemsAndRetryLoadsTheSamePage() {
        val p = Pages()
        val c = paged(p)
        c.enter()
        p.fail = true
        // The failed load still records page 2, and the retry asks for page 2 again instead of
        // moving on.
        c.loadMore()
        assertEquals(AppError.Network, p.state.loadMoreError)
        assertEquals(listOf(10, 11), p.state.items)
        p.fail = false
        c.retryLoadMore()
        assertEquals(listOf(1, 2, 2), p.asked)
        assertEquals(listOf(10, 11, 20, 21), p.state.items)
    }

    @Test
    fun aRefreshWhoseKeyChangedInFlightLeavesTheListFreeToLoadForTheNewKey() {
        val p = Pages()
        var key = "all"
        val c = PagedListController<Int, String>(
            scope = scope,
            stateProvider = { p.state },
            stateUpdater = { p.state = it },
            // The filter changes while the first page for "all" is on its way.
            loadPage = { k, pageNum, _ -> if (k == "all") key = "live"; p.load(pageNum) },
            requestKeyProvider = { key },
        )
        // The first load is for "all" and switches the key to "live" while it runs; the controller
        // must not be left in initial loading, and the refresh that follows loads the first page
        // again.
        c.enter()
        assertFalse(p.state.isInitialLoading)
        c.refresh()
        assertEquals(listOf(10, 11), p.state.items)
    }

    /** Days 1..5; the first page is day 3, each cursor page one day further. */
    private class Days {
        var fail = false
        var state = DateCursorPagedListUiState<String>()
        fun load(r: DateCursorRequest): AppResult<DateCursorPage<String>> {
            if (fail) return AppResult.Failure(AppError.Server)
            // A cursor's last digit names the day, so a cursor ending in 2 loads day 2.
            val day = when (r) {
                DateCursorRequest.Initial -> 3
                is DateCursorRequest.Earlier -> r.cursorDate.last().digitToInt()
                is DateCursorRequest.Later -> r.cursorDate.last().digitToInt()
            }
            // Only days 1 to 5 have dates, so the neighbours of day 1 and day 5 are null, which
            // ends that direction.
            fun date(d: Int) = d.takeIf { it in 1..5 }?.let { "2026-01-0$it" }
            return AppResult.Success(DateCursorPage(listOf("d$day"), date(day - 1), date(day + 1)))
        }
    }

    private fun dated(d: Days) = DateCursorPagedListController<String, Unit>(
        scope = scope,
        stateProvider = { d.state },
        stateUpdater = { d.state = it },
        loadPage = { _, r -> d.load(r) },
        requestKeyProvider = {},
    )

    @Test
    fun dateCursorLoadsEarlierPagesFirstInTheList() {
        val d = Days()
        val c = dated(d)
        // From day 3, earlier loads bring day 2 and then day 1, each placed before the current
        // items; the third call finds no earlier cursor.
        c.enter(); c.loadEarlier(); c.loadEarlier(); c.loadEarlier()
        assertEquals(listOf("d1", "d2", "d3"), d.state.items)
        assertTrue(d.state.isEarlierEndReached)
    }

    @Test
    fun dateCursorLoadsLaterPagesLastInTheList() {
        val d = Days()
        val c = dated(d)
        // Later loads bring day 4 and then day 5, each placed after the current items; day 5 has
        // no later date, so the third call ends that direction.
        c.enter(); c.loadLater(); c.loadLater(); c.loadLater()
        assertEquals(listOf("d3", "d4", "d5"), d.state.items)
        assertTrue(d.state.isLaterEndReached)
    }

    @Test
    fun dateCursorErrorsAreKeptPerDirectionAndRetried() {
        val d = Days()
        val c = dated(d)
        c.enter()
        d.fail = true
        // A failure while loading later days sets only laterError; retryLater repeats that load
        // and clears it.
        c.loadLater()
        assertEquals(AppError.Server, d.state.laterError)
        assertNull(d.state.earlierError)
        d.fail = false
        c.retryLater()
        assertEquals(listOf("d3", "d4"), d.state.items)
        assertNull(d.state.laterError)
    }
}

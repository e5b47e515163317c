/*
 * Holds four composable lambdas that each render MyBookingRemindersContent against one fixed
 * DateCursorPagedListUiState of BookingItem: first load in progress, refresh with no rows, a
 * network load error, and a filled list that is refreshing, past its load guard and still able to
 * load more. Each lambda is created once when the object initializes, through
 * composableLambdaInstance with a fixed integer key and tracked set to false. The internal getters
 * hand out those same instances. The four lambdas share no state.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.paging.DateCursorPagedListUiState

// Shared composable lambdas rendering MyBookingRemindersContent with fixed list states and no-op callbacks.
object ComposableSingletonsMyBookingRemindersScreenKt {
    /**
     * Initial-load case: only isLoading is set, so every other field of the state keeps its
     * constructor default.
     */
    private var lambda_547092692: ComposableLambda = composableLambdaInstance(
                key = 547092692, tracked = false
            ) @Composable {
            // The state is not wrapped in remember, so a new instance is built on every
            // composition of this lambda.
            val state = DateCursorPagedListUiState<com.brivirio.billiard.core.domain.model.BookingItem>(
                isLoading = true
            )
            // rememberLazyListState keeps the scroll position across recompositions of this
            // lambda.
            val listState = rememberLazyListState()
            // Wrapping each no-op callback in remember keeps the same reference across
            // recompositions, so MyBookingRemindersContent is not handed a new lambda each time.
            val onRefresh = remember {
                {}
            }
            val onRetry = remember {
                {}
            }
            val onLoadMore = remember {
                {}
            }
            val onBack = remember {
                {}
            }
            val onMarkSeen = remember {
                {}
            }
            // The three parameter types are written out because remember takes its type from this
            // lambda, which must match the String, Boolean, Boolean callback the content expects.
            val onMarkAllSeen = remember {
                { _: String, _: Boolean, _: Boolean -> }
            }
            // The explicit type argument is needed here: a bare {} would be typed as () -> Unit
            // and would not fit a (String) -> Unit parameter.
            val onDateSelected = remember<(String) -> Unit> {
                {}
            }
            val onSelectionPressed = remember<(String) -> Unit> {
                {}
            }
            // The first eight arguments are passed by position, so their order must follow the
            // parameter list of MyBookingRemindersContent; the last two are passed by name.
            MyBookingRemindersContent(
                state,
                listState,
                onRefresh,
                onRetry,
                onLoadMore,
                onBack,
                onMarkSeen,
                onMarkAllSeen,
                onDateSelected = onDateSelected,
                onSelectionPressed = onSelectionPressed,
            )
            // Ending on Unit makes the body's last expression Unit rather than the result of the
            // content call.
            Unit
    }

    /**
     * The key is negative, -1128194715; the property name leaves out the minus sign, which keeps
     * it a valid identifier.
     */
    private var lambda_1128194715: ComposableLambda = composableLambdaInstance(
                key = -1128194715, tracked = false
            ) @Composable {
            // Refresh-with-no-rows case: isRefreshing is set and titleGroups is left at its
            // default.
            val state = DateCursorPagedListUiState<com.brivirio.billiard.core.domain.model.BookingItem>(
                isRefreshing = true
            )
            val listState = rememberLazyListState()
            val onRefresh = remember {
                {}
            }
            val onRetry = remember {
                {}
            }
            val onLoadMore = remember {
                {}
            }
            val onBack = remember {
                {}
            }
            val onMarkSeen = remember {
                {}
            }
            val onMarkAllSeen = remember {
                { _: String, _: Boolean, _: Boolean -> }
            }
            val onDateSelected = remember<(String) -> Unit> {
                {}
            }
            val onSelectionPressed = remember<(String) -> Unit> {
                {}
            }
            MyBookingRemindersContent(
                state,
                listState,
                onRefresh,
                onRetry,
                onLoadMore,
                onBack,
                onMarkSeen,
                onMarkAllSeen,
                onDateSelected = onDateSelected,
                onSelectionPressed = onSelectionPressed,
            )
            Unit
    }

    private var lambda_569992864: ComposableLambda = composableLambdaInstance(
                key = 569992864, tracked = false
            ) @Composable {
            // Error case: loadError carries AppError.Network, while the isLoading and isRefreshing
            // flags keep their defaults.
            val state = DateCursorPagedListUiState<com.brivirio.billiard.core.domain.model.BookingItem>(
                loadError = AppError.Network
            )
            val listState = rememberLazyListState()
            val onRefresh = remember {
                {}
            }
            val onRetry = remember {
                {}
            }
            val onLoadMore = remember {
                {}
            }
            val onBack = remember {
                {}
            }
            val onMarkSeen = remember {
                {}
            }
            val onMarkAllSeen = remember {
                { _: String, _: Boolean, _: Boolean -> }
            }
            val onDateSelected = remember<(String) -> Unit> {
                {}
            }
            val onSelectionPressed = remember<(String) -> Unit> {
                {}
            }
            MyBookingRemindersContent(
                state,
                listState,
                onRefresh,
                onRetry,
                onLoadMore,
                onBack,
                onMarkSeen,
                onMarkAllSeen,
                onDateSelected = onDateSelected,
                onSelectionPressed = onSelectionPressed,
            )
            Unit
    }

    private var lambda_1055333487: ComposableLambda = composableLambdaInstance(
                key = -1055333487, tracked = false
            ) @Composable {
            // Mixed case: rows from previewBookingDateGroups are shown while isRefreshing,
            // hasExceededLoadGuard and canLoadMore are all true at once, so the content receives a
            // list that has rows, is refreshing, is past the load guard and can still load more.
            val state = DateCursorPagedListUiState<com.brivirio.billiard.core.domain.model.BookingItem>(
                titleGroups = previewBookingDateGroups(),
                isRefreshing = true,
                hasExceededLoadGuard = true,
                canLoadMore = true
            )
            val listState = rememberLazyListState()
            val onRefresh = remember {
                {}
            }
            val onRetry = remember {
                {}
            }
            val onLoadMore = remember {
                {}
            }
            val onBack = remember {
                {}
            }
            val onMarkSeen = remember {
                {}
            }
            val onMarkAllSeen = remember {
                { _: String, _: Boolean, _: Boolean -> }
            }
            val onDateSelected = remember<(String) -> Unit> {
                {}
            }
            val onSelectionPressed = remember<(String) -> Unit> {
                {}
            }
            MyBookingRemindersContent(
                state,
                listState,
                onRefresh,
                onRetry,
                onLoadMore,
                onBack,
                onMarkSeen,
                onMarkAllSeen,
                onDateSelected = onDateSelected,
                onSelectionPressed = onSelectionPressed,
            )
            Unit
    }

    /**
     * Each getter returns the instance stored at initialization, so repeated calls yield the same
     * ComposableLambda object.
     */
    internal fun getLambda_547092692(): ComposableLambda = lambda_547092692

    internal fun getLambda_1128194715(): ComposableLambda = lambda_1128194715

    internal fun getLambda_569992864(): ComposableLambda = lambda_569992864

    internal fun getLambda_1055333487(): ComposableLambda = lambda_1055333487
}

package com.brivirio.billiard.core.ui.mvi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * StateFlow 承载 UI，可经 [state] 订阅。
 *
 * 一次性的 UI 事件采用独立的 [Channel]，通过 [effects] 投递给单个接收方。
 */
abstract class MviViewModel<S : UiState, E : UiEvent, F : UiEffect>(
    initialState: S,
) : ViewModel() {
    private val _state = MutableStateFlow(initialState)

    /** 当前 UI 状态流。 */
    val state: StateFlow<S> = _state.asStateFlow()

    /**
     * BUFFERED lets send return without a collector until the buffer fills. receiveAsFlow delivers
     * each effect to only one collector.
     */
    private val _effects = Channel<F>(Channel.BUFFERED)

    /** 一次性 UI 副作用流。 */
    val effects: Flow<F> = _effects.receiveAsFlow()

    /** 按当前状态生成新状态。 */
    fun setState(reducer: S.() -> S) {
        // The reducer is applied to whatever value is current at the time of the call.
        _state.value = _state.value.reducer()
    }

    /** 处理用户事件或页面生命周期事件。 */
    abstract fun onEvent(event: E)

    /** 发送导航或 Snackbar 等一次性副作用。 */
    suspend fun sendEffect(effect: F) {
        _effects.send(effect)
    }
}

/*
 * Forwards every TencentImEvent collected from a flow to RealChatRoomRepository.handleSdkEvent,
 * one at a time and in emission order. Each emit suspends until the handler returns.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.im.TencentImEvent
import kotlinx.coroutines.flow.FlowCollector

private class TencentImEventCollector(
    private val repository: RealChatRoomRepository
) : FlowCollector<TencentImEvent> {
    override suspend fun emit(value: TencentImEvent) {
        repository.handleSdkEvent(value)
    }
}

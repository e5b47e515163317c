/*
 * Holds the dialog's visibility and the storage failure it reports; the failure is kept after
 * dismissal.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.data.storage.LocalStorageFailure

data class StorageFallbackDebugUiState(
    val visible: Boolean = false,
    val failure: LocalStorageFailure? = null,
)

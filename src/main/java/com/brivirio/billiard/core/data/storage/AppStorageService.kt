/*
 * Sends every key-value read and write to one delegate that initialize chooses once and then
 * keeps. initialize reads the fallback flag from the control preferences and passes it, with
 * factories for MMKV and for the fallback preferences, to selectInitialStorage. It then records
 * the chosen backend in backendStatus. On fallback, the failure details are either written from
 * this launch's error or read back from the control preferences. Any storage call made before
 * initialize throws.
 */
package com.brivirio.billiard.core.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.storage.StorageService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared local-storage entry point.
 *
 * Uses MMKV when it initializes, otherwise falls back to SharedPreferences and
 * remembers the fallback across launches.
 */
object AppStorageService : StorageService {
    private const val CONTROL_PREFERENCES_NAME = "billiard_local_storage_control"
    private const val FALLBACK_PREFERENCES_NAME = "billiard_local_storage_fallback"
    private const val KEY_FALLBACK_ACTIVE = "fallback_active"
    private const val KEY_FAILURE_ID = "failure_id"
    private const val KEY_FAILURE_CAUSE_TYPE = "failure_cause_type"
    private const val KEY_FAILURE_CAUSE_MESSAGE = "failure_cause_message"
    /**
     * The cap is counted in characters and is applied after the message is cut to its first line.
     */
    private const val MAX_DIAGNOSTIC_MESSAGE_LENGTH = 400
    private const val UNKNOWN_CAUSE = "unknown"
    private const val TAG = "AppStorageService"

    /**
     * The status starts as Uninitialized and is changed only by the first successful run of
     * initialize.
     */
    private val mutableBackendStatus =
        MutableStateFlow<LocalStorageBackendStatus>(LocalStorageBackendStatus.Uninitialized)
    val backendStatus: StateFlow<LocalStorageBackendStatus> = mutableBackendStatus.asStateFlow()

    /**
     * Volatile lets service(), which is not synchronized, see the delegate written inside the
     * synchronized initialize.
     */
    @Volatile
    private var delegate: StorageService? = null

    @Synchronized
    fun initialize(context: Context): LocalStorageBackendStatus {
        // A non-null delegate means setup is done, so repeat calls return the first status without
        // reading the preferences again.
        if (delegate != null) return mutableBackendStatus.value

        // Keeping the application context, not the caller's, stops this singleton from holding on
        // to an Activity.
        val appContext = context.applicationContext
        val controlPreferences =
            appContext.getSharedPreferences(CONTROL_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // persistFailure sets this flag. On a first launch it is absent and reads as false.
        val fallbackWasActive =
            controlPreferences.getBoolean(KEY_FALLBACK_ACTIVE, false)

        // initializePrimary calls verifyAvailable after MMKV.initialize, so an unusable MMKV
        // throws inside this lambda instead of at the first read.
        val initialization =
            com.brivirio.billiard.core.data.storage.selectInitialStorage(
                fallbackWasActive = fallbackWasActive,
                initializePrimary = {
                    MMKV.initialize(appContext)
                    MmkvStorageService.verifyAvailable()
                    MmkvStorageService
                },
                createFallback = {
                    SharedPreferencesStorageService(
                        context = appContext,
                        preferencesName = FALLBACK_PREFERENCES_NAME,
                    )
                },
            )

        // The delegate is set before the status is published, so a collector that sees Mmkv or
        // SharedPreferences can use storage right away.
        delegate = initialization.service
        val status = when (initialization) {
            is StorageInitializationResult.Primary -> LocalStorageBackendStatus.Mmkv
            is StorageInitializationResult.Fallback -> {
                // When the result carries an error, this launch's failure is written to disk.
                // Otherwise the failure details recorded on an earlier launch are read back and
                // marked as restored.
                val failure = initialization.initializationError
                    ?.let { error -> persistFailure(controlPreferences, error) }
                    ?: readFailure(controlPreferences, restoredFromPreviousLaunch = true)
                LocalStorageBackendStatus.SharedPreferences(failure)
            }
        }
        mutableBackendStatus.value = status
        return status
    }

    /**
     * Returns false before initialize and whenever the fallback is in use.
     */
    fun isUsingMmkv(): Boolean =
        mutableBackendStatus.value is LocalStorageBackendStatus.Mmkv

    override fun putInt(key: String, value: Int) {
        service().putInt(key, value)
    }

    override fun getInt(key: String, defaultValue: Int): Int =
        service().getInt(key, defaultValue)

    override fun putString(key: String, value: String) {
        service().putString(key, value)
    }

    override fun getString(key: String, defaultValue: String): String =
        service().getString(key, defaultValue)

    override fun putLong(key: String, value: Long) {
        service().putLong(key, value)
    }

    override fun getLong(key: String, defaultValue: Long): Long =
        service().getLong(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        service().putBoolean(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        service().getBoolean(key, defaultValue)

    override fun remove(key: String) {
        service().remove(key)
    }

    override fun clearAll() {
        service().clearAll()
    }

    /**
     * Every StorageService override goes through here, so any access before initialize throws
     * IllegalStateException with this message.
     */
    private fun service(): StorageService =
        delegate
            ?: error(
                "AppStorageService.initialize(context) must be called before storage access",
            )

    private fun persistFailure(
        preferences: SharedPreferences,
        error: Throwable,
    ): LocalStorageFailure {
        // The id is the wall-clock time in milliseconds at the failure, and causeType is the fully
        // qualified exception class name.
        val failure = LocalStorageFailure(
            id = System.currentTimeMillis(),
            causeType = error::class.java.name,
            causeMessage = error.message.toDiagnosticMessage(),
            restoredFromPreviousLaunch = false,
        )
        // commit writes synchronously and returns a Boolean. runCatching keeps a failed write from
        // stopping initialization.
        val persisted = runCatching {
            preferences
                .edit()
                .putBoolean(KEY_FALLBACK_ACTIVE, true)
                .putLong(KEY_FAILURE_ID, failure.id)
                .putString(KEY_FAILURE_CAUSE_TYPE, failure.causeType)
                .putString(KEY_FAILURE_CAUSE_MESSAGE, failure.causeMessage)
                .commit()
        }
        // Both a thrown exception (null) and a false commit reach this warning. The fallback is
        // still used now, but the next launch may not find the flag.
        if (persisted.getOrNull() != true) {
            AppLogger.w(TAG, "Unable to persist local storage fallback state")
        }
        AppLogger.e(
            TAG,
            "MMKV initialization failed; selected SharedPreferences for all local storage",
            error,
        )
        return failure
    }

    /**
     * Missing keys give id 0 and "unknown" for both texts, for example when the flag is present
     * but the cause keys are absent.
     */
    private fun readFailure(
        preferences: SharedPreferences,
        restoredFromPreviousLaunch: Boolean,
    ): LocalStorageFailure =
        LocalStorageFailure(
            id = preferences.getLong(KEY_FAILURE_ID, 0L),
            causeType = preferences.getString(KEY_FAILURE_CAUSE_TYPE, null)
                .orEmpty()
                .ifBlank { UNKNOWN_CAUSE },
            causeMessage = preferences.getString(KEY_FAILURE_CAUSE_MESSAGE, null)
                .orEmpty()
                .ifBlank { UNKNOWN_CAUSE },
            restoredFromPreviousLaunch = restoredFromPreviousLaunch,
        )

    /**
     * Keeps only the first line, capped at 400 characters. For example, "Disk full\nat X" becomes
     * "Disk full". A null message, or "\nfoo" whose first line is empty, becomes "unknown".
     */
    private fun String?.toDiagnosticMessage(): String =
        orEmpty().lineSequence().firstOrNull().orEmpty().take(MAX_DIAGNOSTIC_MESSAGE_LENGTH).ifBlank {
            UNKNOWN_CAUSE
        }
}

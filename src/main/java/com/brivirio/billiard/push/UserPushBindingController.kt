/*
 * Runs a retrying push-binding cycle for the current session generation, stopping once bindAction
 * reports success or the session ends. Session start and end arrive through onSessionConnected and
 * onSessionInvalidated, while foreground and registration signals restart a cycle that has not yet
 * bound. The session flag, generation, bound flag and current job are read and written only under
 * stateMutex, and jobs are cancelled or started only after that lock is released. A cycle rechecks
 * its generation before each attempt and before recording success, so results from a superseded
 * generation are dropped.
 */
package com.brivirio.billiard.push

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class UserPushBindingController(
    private val scope: CoroutineScope,
    private val retryDelaysMillis: LongArray,
    private val bindAction: suspend () -> Boolean,
) {
    private val stateMutex = Mutex()

    private var sessionActive = false
    private var sessionGeneration = 0L
    private var bound = false
    private var workJob: Job? = null

    suspend fun onSessionConnected(generation: Long) {
        startBindingCycle(
            generation = generation,
            activateSession = true,
            restartExisting = false,
        )
    }

    fun onAppForeground() {
        restartActiveBindingCycle()
    }

    fun onRegistrationAvailable() {
        restartActiveBindingCycle()
    }

    private fun restartActiveBindingCycle() {
        scope.launch {
            val generation = stateMutex.withLock {
                // Null skips the restart; the generation read here is checked again in
                // startBindingCycle, because an invalidation can land between the two locks.
                if (sessionActive && !bound) sessionGeneration else null
            } ?: return@launch

            startBindingCycle(
                generation = generation,
                activateSession = false,
                restartExisting = true,
            )
        }
    }

    suspend fun onSessionInvalidated(generation: Long) {
        // Older generations are ignored so a stale invalidation cannot end a newer session.
        val jobToCancel = stateMutex.withLock {
            // Adopting a newer generation here means a later connect carrying an older number is
            // rejected by startBindingCycle.
            if (generation >= sessionGeneration) {
                sessionGeneration = generation
                sessionActive = false
                bound = false
                workJob.also { workJob = null }
            } else {
                null
            }
        }

        jobToCancel?.cancel()
    }

    private suspend fun startBindingCycle(
        generation: Long,
        activateSession: Boolean,
        restartExisting: Boolean,
    ) {
        var jobToCancel: Job? = null
        var jobToStart: Job? = null

        stateMutex.withLock {
            // For example, a connect for generation 3 that arrives after an invalidation for
            // generation 4 is dropped.
            if (generation != sessionGeneration) return
            if (activateSession) sessionActive = true
            if (!sessionActive || bound) return

            val existingJob = workJob
            // A plain connect leaves a running cycle alone, while a restart replaces it so the
            // delays begin again from the first attempt.
            if (!restartExisting && existingJob != null && !existingJob.isCompleted) return

            // Started lazily so the job is only run after the lock has been released.
            val job = scope.launch(start = CoroutineStart.LAZY) {
                runBindingCycle(generation)
            }
            workJob = job
            if (restartExisting) {
                jobToCancel = existingJob
            }
            jobToStart = job
        }

        jobToCancel?.cancel()
        jobToStart?.start()
    }

    private suspend fun runBindingCycle(generation: Long) {
        // Captured so the cleanup clears workJob only if no replacement job has been stored since.
        val currentJob = coroutineContext.job
        try {
            // One initial attempt plus one retry per configured delay.
            for (attempt in 0..retryDelaysMillis.size) {
                if (attempt > 0) {
                    // With delays of 1000 and 5000, the second attempt waits 1000 ms and the third
                    // waits a further 5000 ms.
                    delay(retryDelaysMillis[attempt - 1])
                }
                if (!isBindingRequired(generation)) break

                val bindSucceeded = bindAction()
                val generationStillActive = stateMutex.withLock {
                    val active = generation == sessionGeneration && sessionActive
                    if (active && bindSucceeded) bound = true
                    active
                }
                // A failed attempt in a live generation moves on to the next delay; after the last
                // one the cycle ends unbound until a restart signal.
                if (!generationStillActive || bindSucceeded) break
            }
        } finally {
            // NonCancellable lets the cleanup take the lock even when this job was cancelled.
            withContext(NonCancellable) {
                stateMutex.withLock {
                    if (workJob === currentJob) workJob = null
                }
            }
        }
    }

    private suspend fun isBindingRequired(generation: Long): Boolean {
        return stateMutex.withLock {
            generation == sessionGeneration && sessionActive && !bound
        }
    }
}

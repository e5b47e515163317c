/*
 * Runs the registered startup tasks in dependency order. start sorts them topologically, creates
 * one completion signal per task class, then launches each task in its own coroutine, which awaits
 * its dependencies' signals before executing. A final coroutine waits on all signals, logs the
 * total time and completes the handle that awaitCompletion suspends on. Tasks must be added before
 * start, and a cycle or an unregistered dependency makes start throw before anything is launched.
 */
package com.brivirio.billiard.core.common.startup

import com.brivirio.billiard.core.common.AppLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 启动管理器：负责按照依赖关系顺序（拓扑排序）执行所有初始化任务。
 */
class StartupManager(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) {
    /**
     * Registration order decides which runs first among tasks that have no ordering between them.
     */
    private val tasks = mutableListOf<StartupTask>()
    /**
     * One deferred per task class; dependents await it and the final waiter collects all of them.
     */
    private val taskStatus = ConcurrentHashMap<Class<out StartupTask>, CompletableDeferred<Unit>>()
    /**
     * Reassigned on each start, and awaitCompletion reads whichever instance is current when it is
     * called.
     */
    private var completion = CompletableDeferred<Unit>()

    fun addTask(task: StartupTask): StartupManager {
        tasks.add(task)
        return this
    }

    /**
     * 启动所有任务
     */
    fun start() {
        taskStatus.clear()
        completion = CompletableDeferred()
        val startTime = System.currentTimeMillis()
        val sortedTasks = sortTasks(tasks)
        val plan = sortedTasks.joinToString(" -> ") { it.name }
        AppLogger.i("StartupManager", "Startup Plan: $plan")
        AppLogger.i("StartupManager", "Starting initialization of ${tasks.size} tasks")

        // In sorted order each dependency's entry is put before its dependent is launched, so the
        // lookup below finds it even though earlier coroutines may already be running.
        sortedTasks.forEach { task ->
            val status = taskStatus.getOrPut(task.javaClass) { CompletableDeferred() }

            // Sync tasks run on Dispatchers.Main, so a main dispatcher must be available.
            scope.launch(if (task.isAsync) Dispatchers.Default else Dispatchers.Main) {
                try {
                    // If a dependency failed, await rethrows its exception, so this task is logged
                    // as failed and fails its own deferred, which cascades to its dependents.
                    task.dependencies.forEach { depClass ->
                        val depStatus = taskStatus[depClass]
                            ?: throw IllegalStateException(
                                "Task ${task.name} has unknown dependency ${depClass.simpleName}"
                            )
                        depStatus.await()
                    }

                    val taskStartTime = System.currentTimeMillis()
                    task.execute()
                    val duration = System.currentTimeMillis() - taskStartTime
                    AppLogger.i("StartupManager", "Task [${task.name}] completed in ${duration}ms (async=${task.isAsync})")
                    status.complete(Unit)
                } catch (e: CancellationException) {
                    // Fails the deferred so waiters are released, then rethrows so cancellation
                    // still propagates.
                    status.completeExceptionally(e)
                    throw e
                } catch (e: Exception) {
                    AppLogger.e("StartupManager", "Task [${task.name}] failed", e)
                    status.completeExceptionally(e)
                }
            }
        }

        // 等待所有任务完成，以便记录最终耗时
        scope.launch {
            // Runs after the loop, so every task's entry is already in the map, and although the
            // awaits are sequential, the total ends with the slowest task.
            taskStatus.values.forEach {
                try {
                    it.await()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // 失败已记录，不影响总耗时记录
                }
            }
            val totalTime = System.currentTimeMillis() - startTime
            AppLogger.i("StartupManager", "All startup tasks completed in ${totalTime}ms")
            // Completes even when tasks failed, because their exceptions are swallowed above.
            completion.complete(Unit)
        }
    }

    internal suspend fun awaitCompletion() {
        completion.await()
    }

    /**
     * 拓扑排序：解析依赖关系
     */
    private fun sortTasks(tasks: List<StartupTask>): List<StartupTask> {
        // Keyed by class, so a duplicate class keeps only its last instance, and the size check
        // below then throws.
        val taskMap = tasks.associateBy { it.javaClass }
        val inDegree = mutableMapOf<Class<out StartupTask>, Int>()
        val adjacencyList = mutableMapOf<Class<out StartupTask>, MutableList<Class<out StartupTask>>>()

        tasks.forEach { task ->
            val dependencies = task.dependencies
            // Counts every declared dependency. An unregistered dependency never enters the queue,
            // so its dependent keeps a positive count.
            inDegree[task.javaClass] = dependencies.size
            dependencies.forEach { depClass ->
                adjacencyList.getOrPut(depClass) { mutableListOf() }.add(task.javaClass)
            }
        }

        // Starts from tasks that have no dependencies. Example: A, then B depending on A, then C
        // depending on A and B gives counts 0, 1, 2; popping A lowers B to 0 and C to 1, and
        // popping B lowers C to 0, giving A -> B -> C.
        val queue = ArrayDeque<Class<out StartupTask>>(inDegree.filter { it.value == 0 }.keys)
        val sortedResult = mutableListOf<StartupTask>()

        while (queue.isNotEmpty()) {
            val currentClass = queue.removeFirst()
            taskMap[currentClass]?.let { sortedResult.add(it) }

            adjacencyList[currentClass]?.forEach { neighborClass ->
                inDegree[neighborClass] = (inDegree[neighborClass] ?: 0) - 1
                if (inDegree[neighborClass] == 0) {
                    queue.add(neighborClass)
                }
            }
        }

        // A cycle, an unregistered dependency or a duplicate class leaves the result short and
        // aborts startup.
        if (sortedResult.size != tasks.size) {
            val unresolved = tasks.filterNot { it in sortedResult }
            throw IllegalStateException(
                "Circular dependency detected or missing dependency in startup tasks: ${unresolved.map { it.name }}"
            )
        }

        return sortedResult
    }
}

package com.brivirio.billiard.core.common.startup

/**
 * 启动任务接口：定义应用启动阶段需要执行的单个初始化项
 */
interface StartupTask {
    /**
     * 任务名称，用于日志记录和追踪
     */
    val name: String

    /**
     * 依赖的其他任务列表，用于解决初始化顺序
     */
    val dependencies: List<Class<out StartupTask>>
        get() = emptyList()

    /**
     * 是否异步执行（在 Default 调度器上执行），默认 true
     */
    val isAsync: Boolean
        get() = true

    /**
     * 执行初始化逻辑
     */
    suspend fun execute()
}

package com.brivirio.billiard.core.common.ipc

import com.brivirio.billiard.core.common.storage.StorageService

/** 跨进程共享的键值存储 */
interface IpcService : StorageService

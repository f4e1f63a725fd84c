/*
 * Runs tasks one at a time, in submission order, on a single named daemon thread.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 单个工作线程，任务按提交顺序执行
 */
class ThreadSingleExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "ThreadSingleExecutor").apply { isDaemon = true }
    }

    fun execute(task: () -> Any?): Future<*> {
        // Any exception thrown by the task is held in the Future and surfaces from get().
        return executor.submit(Callable { task() })
    }

    fun shutdown() {
        // Interrupts the running task and drops queued ones. Once shut down, execute throws
        // RejectedExecutionException.
        executor.shutdownNow()
    }
}

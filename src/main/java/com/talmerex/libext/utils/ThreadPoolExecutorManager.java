/*
 * Holds one process-wide thread pool sized from the CPU count, plus a main-looper Handler for
 * callbacks. getInstance builds it lazily on first use. submitTask wraps each task so it logs,
 * runs, swallows exceptions and then posts the optional callback to the main thread.
 * shutdownThreadPool stops the pool and waits up to 10 seconds before forcing it; the singleton
 * keeps that shut-down pool afterwards, and CallerRunsPolicy discards tasks offered to a shut-down
 * executor.
 */
package com.talmerex.libext.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 安卓设备并发线程池单例管理器
 * <p>
 * 特性：
 * 1. 双重检查锁懒加载单例，线程安全
 * 2. 动态适配设备CPU核心数，优化并发效率
 * 3. 支持任务异步执行 + 主线程回调，适配安卓开发场景
 * 4. 提供优雅的线程池关闭方法，避免资源泄漏
 */
public class ThreadPoolExecutorManager {

    private static final String TAG = "ThreadPoolExcuterManager";

    // 静态成员：单例实例（volatile保证可见性）
    private static volatile ThreadPoolExecutorManager sInstance = null;

    // 核心成员：线程池对象 + 主线程Handler
    private ThreadPoolExecutor mThreadPool;
    /**
     * It is bound to the main looper whatever thread first calls getInstance.
     */
    private final Handler mMainHandler;

    // 私有构造器：初始化线程池参数 + 绑定主线程Handler
    private ThreadPoolExecutorManager() {
        initThreadPool();
        // 初始化主线程Handler，用于任务回调切换线程
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取线程池单例实例（双重检查锁懒加载）
     * @return ThreadPoolExecutorManager 单例对象
     */
    public static ThreadPoolExecutorManager getInstance() {
        // volatile on sInstance ensures this unsynchronized read sees a fully constructed
        // instance.
        if (sInstance == null) {  // 第一次检查：避免不必要的同步
            synchronized (ThreadPoolExecutorManager.class) {
                if (sInstance == null) {  // 第二次检查：防止多线程同时创建
                    sInstance = new ThreadPoolExecutorManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化线程池（动态适配CPU核心数）
     * 核心参数：
     * - 核心线程数：CPU核心数
     * - 最大线程数：CPU核心数 * 2
     * - 任务队列：100容量的阻塞队列
     */
    private void initThreadPool() {
        // 获取安卓设备可用CPU核心数
        int cpuCount = Runtime.getRuntime().availableProcessors();
        Log.d(TAG, "设备CPU核心数：" + cpuCount);

        // 线程池核心参数配置
        int corePoolSize = cpuCount;                // 核心线程数 = CPU核心数
        // Example on 8 cores: 8 core threads fill first, then up to 100 queued tasks, then extra
        // threads up to 16; beyond 16 busy threads plus 100 queued, the submitting thread runs the
        // task itself.
        int maxPoolSize = cpuCount * 2;             // 最大线程数 = 核心数 * 2
        // Only threads above the core count time out after 30 s idle; core threads stay alive.
        long keepAliveTime = 30;                    // 非核心线程空闲存活时间（秒）
        TimeUnit timeUnit = TimeUnit.SECONDS;       // 存活时间单位
        int workQueueSize = 100;                    // 任务队列容量（有界队列，避免内存溢出）

        // 创建线程池工厂（自定义线程名，便于调试）
        ThreadFactory threadFactory = new AndroidThreadFactory();

        // 初始化线程池（拒绝策略：调用者所在线程执行任务，避免任务丢失）
        mThreadPool = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveTime,
                timeUnit,
                new ArrayBlockingQueue<>(workQueueSize),
                threadFactory,
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }

    /**
     * 提交子线程任务（无回调）
     * @param task 需要执行的子线程任务（Runnable）
     */
    public void submitTask(Runnable task) {
        submitTask(task, null);
    }

    /**
     * 提交子线程任务 + 主线程回调（推荐使用，适配安卓UI更新）
     * @param task 子线程执行任务（Runnable）
     * @param callback 主线程回调任务（Runnable），可用于更新UI
     *                 调用方可传null，无需回调
     */
    public void submitTask(Runnable task, Runnable callback) {
        // When the pool is saturated, CallerRunsPolicy runs this wrapper synchronously on the
        // caller's thread, so submitTask can block.
        try {
            // 提交任务到线程池执行
            mThreadPool.execute(() -> {
                try {
                    // 子线程执行核心任务
                    Log.d(TAG, "子线程[" + Thread.currentThread().getId() + "]任务执行开始");
                    // A null task throws NullPointerException here, and the catch below logs it.
                    task.run();
                    Log.d(TAG, "子线程[" + Thread.currentThread().getName() + "]任务执行完成");

                    // 任务完成后，切换到主线程执行回调（适配安卓UI更新）
                    if (callback != null) {
                        // The callback runs only if the task finished without an exception.
                        postToMainThread(callback);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "子线程任务执行异常：", e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "任务提交失败：线程池已过载", e);
        }
    }

    /**
     * 切换到主线程执行任务（可外部调用）
     * @param runnable 需要在主线程执行的任务
     */
    public void postToMainThread(Runnable runnable) {
        // On the main thread the callback runs inline, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 本身就在主线程，直接执行
            runnable.run();
        } else {
            // 子线程，切换到主线程执行（解决安卓UI线程限制）
            mMainHandler.post(runnable);
        }
    }

    /**
     * 关闭线程池（退出应用时调用，避免资源泄漏）
     * 说明：
     * 1. shutdown() 等待所有已提交任务执行完成后，优雅关闭线程池
     * 2. 增加超时机制，避免线程池无限等待
     * 3. 捕获InterruptedException，处理线程中断
     */
    public void shutdownThreadPool() {
        // This blocks the calling thread for up to 10 seconds; it does nothing if the pool is
        // already shut down.
        if (mThreadPool != null && !mThreadPool.isShutdown()) {
            // 优雅关闭：等待所有任务执行完成
            mThreadPool.shutdown();
            try {
                // 最多等待10秒，避免无限阻塞
                if (!mThreadPool.awaitTermination(10, TimeUnit.SECONDS)) {
                    // 强制关闭：中断正在执行的任务，清空队列
                    mThreadPool.shutdownNow();
                    Log.d(TAG, "线程池超时，已强制关闭");
                } else {
                    Log.d(TAG, "线程池已正常关闭");
                }
            } catch (InterruptedException e) {
                // 处理线程中断：强制关闭线程池
                mThreadPool.shutdownNow();
                // This restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                Log.e(TAG, "线程池关闭被中断", e);
            }
        }
    }

    /**
     * 获取当前线程池状态（调试用）
     * @return 线程池状态描述（核心线程数、最大线程数、活跃线程数、队列剩余容量）
     */
    public String getThreadPoolStatus() {
        if (mThreadPool == null) {
            return "线程池未初始化";
        }
        // Remaining capacity is 100 minus the tasks currently queued.
        return "核心线程数：" + mThreadPool.getCorePoolSize() +
                "，最大线程数：" + mThreadPool.getMaximumPoolSize() +
                "，当前活跃线程数：" + mThreadPool.getActiveCount() +
                "，任务队列剩余容量：" + mThreadPool.getQueue().remainingCapacity();
    }

    /**
     * 自定义线程工厂（给线程命名，便于调试和日志定位）
     */
    private static class AndroidThreadFactory implements ThreadFactory {
        /**
         * The counter starts at 1 and never resets, so threads created after idle ones time out
         * get higher numbers.
         */
        private final AtomicInteger mThreadIndex = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Android-Concurrent-Thread-" + mThreadIndex.getAndIncrement());
            thread.setDaemon(false); // 设置为非守护线程，确保任务执行完成
            // This is one below Thread.NORM_PRIORITY, which is 5.
            thread.setPriority(4); // 略低于普通优先级
            return thread;
        }
    }
}

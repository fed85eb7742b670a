/*
 * Keeps one process-wide, eagerly created manager that lazily builds two thread-pool wrappers: a
 * large one from createLongThreadPool and a small one from createShortThreadPool. Each wrapper
 * creates its ThreadPoolExecutor on the first execute, and again if that executor has been shut
 * down. Queued tasks wait in a bounded queue of 500.
 */
package com.fenlerix.blecontrol.view;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private ThreadPoolProxy longPoolProxy;
    private ThreadPoolProxy shortPoolProxy;
    private static ThreadPoolManager instance = new ThreadPoolManager();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    /**
     * 耗时操作
     *
     * @return
     */
    public synchronized ThreadPoolProxy createLongThreadPool() {
        // synchronized makes concurrent first calls share one proxy, and later calls return the
        // same one.
        if (longPoolProxy == null) {
            // Threads beyond 50 are added only once the 500-slot queue is full. With 100 threads
            // busy and a full queue, the default policy rejects the task with
            // RejectedExecutionException.
            longPoolProxy = new ThreadPoolProxy(50, 100, 10L);
        }
        return longPoolProxy;
    }

    /**
     * 短时操作
     *
     * @return
     */
    public synchronized ThreadPoolProxy createShortThreadPool() {
        if (shortPoolProxy == null) {
            // With 0 core threads the executor starts a single worker when none exists, so tasks
            // run one at a time until 500 are queued. Only then do extra threads start, up to 5.
            shortPoolProxy = new ThreadPoolProxy(0, 5, 10L);
        }
        return shortPoolProxy;
    }

    public class ThreadPoolProxy {

        private int corePoolSize;// 核心线程数
        private int maximumPoolSize;// 最大线程数
        private long time;// 休息时间，当大于核心线程，但小于最大线程数时，开始计时，当达到休息时间时，销毁线程
        private ThreadPoolExecutor threadPool;

        private static final int WORK_QUEUE_CAPACITY = 500;

        public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long time) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.time = time;
        }

        public synchronized void execute(Runnable runnable) {
            if (threadPool == null || threadPool.isShutdown()) {
                threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, time,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(WORK_QUEUE_CAPACITY));
            }
            // Lets even core threads end after 10 ms idle. This needs a keep-alive above zero,
            // which both proxies provide.
            threadPool.allowCoreThreadTimeOut(true);
            threadPool.execute(runnable);
        }

        public void cancel(Runnable runnable) {
            if (threadPool != null) {
                if (!threadPool.isShutdown() && !threadPool.isTerminated()) {
                    // remove only drops a task still waiting in the queue; a task already running
                    // is not stopped.
                    threadPool.remove(runnable);
                }
            }
        }
    }
}

/*
 * Provides one shared pool of worker threads and a list of Syncable objects that can be synced one
 * at a time or all together. Every sync goes through executeSyncSafe, which logs any exception and
 * turns it into a false result, so one failing syncable never stops the others. The list is filled
 * and emptied through addSyncableSafe and removeSyncableSafe, which SoldadorBiz calls whenever a
 * handler is replaced.
 */
package com.soldador.biz;

import android.os.Build;

import com.soldador.biz.sync.Syncable;
import com.soldador.lib.happening.Run;
import com.soldador.support.log.StLog;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SoldadorBizUtil {

    public static final int ID_NOT_SET = -1;

    // Shared worker executor
    private static final Executor sExecutor =
        SoldadorBizUtil.createExecutor(SoldadorBizUtil.class.getSimpleName(), 8);

    // Syncables
    private static final ArrayList<Syncable> sSyncables = new ArrayList<>(4);

    public static boolean equals(Object pObject1, Object pObject2) {
        // Null-safe equality: two nulls are equal, and null never equals a non-null value.
        return (pObject1 == null ? pObject2 == null : pObject1.equals(pObject2));
    }

    // Executor
    public static void executeRunnable(Runnable pRunnable) {
        sExecutor.execute(pRunnable);
    }

    // Syncable
    public static void executeSyncSafe(Syncable pSyncable, Run<Void, Boolean> pRunExecuted) {
        // Runs the sync on the shared executor and then passes its result to pRunExecuted. Unlike
        // the all-syncables variant, the callback is not checked for null.
        sExecutor.execute(() -> {
            final boolean lResult = executeSyncSafe(pSyncable);
            pRunExecuted.r(lResult);
        });
    }

    public static boolean executeSyncSafe(Syncable pSyncable) {
        try {
            return pSyncable.executeSync();
        } catch (Exception e) {
            StLog.logException(e);
            return false;
        }
    }

    public static void executeSyncAllSafeAsync(boolean pAllAtOnce, Run<Void, Boolean> pRunExecuted) {
        if (pAllAtOnce) {
            // Each syncable runs as its own task. The last task to finish reports true only if all
            // of them succeeded. For example, with 3 syncables where 2 succeed, the third finisher
            // takes the runs-left count to 0 and reports 2 == 3, which is false. With an empty
            // list no task is queued, so the callback is not called.
            final AtomicInteger lAtomicSucceeded = new AtomicInteger(0);
            // Holding the lock while queueing means the list cannot be changed through the
            // synchronized block while it is read.
            synchronized (sSyncables) {
                final int lTotal = sSyncables.size();
                final AtomicInteger lAtomicRunsLeft = new AtomicInteger(lTotal);
                for (final Syncable lSyncable : sSyncables) {
                    sExecutor.execute(() -> {
                        if (SoldadorBizUtil.executeSyncSafe(lSyncable)) {
                            lAtomicSucceeded.incrementAndGet();
                        }
                        if (lAtomicRunsLeft.decrementAndGet() == 0) {
                            if (pRunExecuted != null) {
                                pRunExecuted.r(lAtomicSucceeded.get() == lTotal);
                            }
                        }
                    });
                }
            }
        } else {
            // Sequential mode runs every sync inside one background task, one after another.
            sExecutor.execute(() -> {
                final boolean lResult = SoldadorBizUtil.executeSyncAllSafe();
                if (pRunExecuted != null) {
                    pRunExecuted.r(lResult);
                }
            });
        }
    }

    public static boolean executeSyncAllSafe() {
        // An empty list returns false. The loop does not stop at a failure, so every syncable is
        // still run.
        boolean lAllSucceeded = (sSyncables.size() > 0);
        for (Syncable lSyncable : sSyncables) {
            if (!SoldadorBizUtil.executeSyncSafe(lSyncable)) {
                lAllSucceeded = false;
            }
        }
        return lAllSucceeded;
    }

    public static void removeSyncableSafe(Syncable pSyncable) {
        if (pSyncable != null) {
            sSyncables.remove(pSyncable);
        }
    }

    public static void addSyncableSafe(Syncable pSyncable) {
        if (pSyncable != null) {
            // contains uses equals, so a syncable equal to one already in the list is not added a
            // second time.
            if (!sSyncables.contains(pSyncable)) {
                sSyncables.add(pSyncable);
            }
        }
    }

    // Executor
    public static ThreadPoolExecutor createExecutor(final String pThreadNameStart, final int pThreadCount) {
        // Core and maximum size are both pThreadCount and the queue has no bound, so extra tasks
        // wait in the queue instead of starting more threads. Threads are named from
        // pThreadNameStart followed by " #1", " #2" and so on.
        final ThreadPoolExecutor lExecutor = new ThreadPoolExecutor(
            pThreadCount, // Core Pool Size
            pThreadCount, // Max Pool Size
            4, // Keep Alive Time
            TimeUnit.SECONDS, // Time Unit
            new LinkedBlockingQueue<>(), // Blocking Queue
            new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, pThreadNameStart + " #" + mCount.getAndIncrement());
                }
            }
        );
        if (Build.VERSION.SDK_INT >= 9) {
            // Lets even the core threads stop after the 4-second keep-alive, so an idle pool holds
            // no threads.
            lExecutor.allowCoreThreadTimeOut(true);
        }
        return lExecutor;
    }
}

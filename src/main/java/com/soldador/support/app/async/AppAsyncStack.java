/*
 * Limits how many background tasks run at once: each stack allows up to maxExecutions threads and
 * queues the rest. A task runs its background part on a new thread. If it has both a UI part and a
 * handler, that part is then posted with the result. Only after that does the slot free and the
 * head of the queue start. The counter, queue and flag change only under lockObject.
 */
package com.soldador.support.app.async;

import android.os.Handler;

import com.soldador.lib.happening.RunObject;
import com.soldador.support.app.activity.AppActivity;

import java.util.ArrayList;

/**
 * <p>
 * App asynchronous task stack class.
 * </p>
 */
public class AppAsyncStack {

    public static AppAsyncStack STACK_TEN = new AppAsyncStack(10);

    public static AppAsyncStack STACK_HUNDRED = new AppAsyncStack(100);

    private int activeExections = 0, maxExecutions = 1;

    private ArrayList<AppAsyncTask> taskQueue = new ArrayList<>();

    private boolean hasTaskInQueue = false;

    private final Object lockObject = new Object();

    private AppAsyncStack(int maxExecutions) {
        this.maxExecutions = maxExecutions;
    }

    public boolean postTask(RunObject bgTask, RunObject uiTask) {
        // Uses the current activity's handler, which may be null, in which case the UI part is
        // skipped; priority 1 is Thread.MIN_PRIORITY.
        return postTask(AppActivity.getUiHandler(), bgTask, uiTask, 1, false);
    }

    public boolean postTask(Handler uiTaskHandler, RunObject bgTask, RunObject uiTask, int threadPrio, boolean toFront) {
        return postTask(new AppAsyncTask(uiTaskHandler, bgTask, uiTask, threadPrio), toFront);
    }

    public boolean postTask(AppAsyncTask task, boolean toFront) {
        synchronized (lockObject) {
            if (activeExections < maxExecutions) {
                ++activeExections;
                execAppAsyncTask(task);
                return true;
            } else {
                if (toFront) {
                    // toFront puts the task at the head, so it runs before older waiting tasks.
                    taskQueue.add(0, task);
                } else {
                    taskQueue.add(task);
                }
                hasTaskInQueue = true;
                return false;
            }
        }
    }

    private void taskFinishedExecuting() {
        synchronized (lockObject) {
            --activeExections;
            if (!hasTaskInQueue) {
                return;
            }
            // The slot freed above is taken at once by the queue's head; postTask re-enters the
            // same lock, which Java allows because monitors are reentrant.
            postTask(taskQueue.remove(0), true);
            hasTaskInQueue = taskQueue.size() == 0 ? false : true;
        }
    }

    private void execAppAsyncTask(AppAsyncTask task) {
        Thread execTask = new Thread(() -> {
            Object result = task.getBgTask().r(null);
            if (task.getUiTask() == null || task.getUiTaskHandler() == null) {
                taskFinishedExecuting();
            } else {
                Runnable execUiTask = () -> {
                    task.getUiTask().r(result);
                    taskFinishedExecuting();
                };
                task.getUiTaskHandler().post(execUiTask);
            }
        });
        // Thread.setPriority throws for values outside 1 to 10.
        execTask.setPriority(task.getThreadPrio());
        execTask.start();
    }

}

/*
 * A worker thread that runs queued RunObject tasks one at a time, first in first out, and waits on
 * its own monitor when the queue is empty. execTask adds under the taskList lock, then notifies if
 * the worker is idle. killThread sets canceled, so the loop stops before its next task. The idle
 * branch rechecks the queue and canceled while holding the monitor, so a notify sent between pop
 * and wait finds the queue non-empty instead of being missed.
 */
package com.soldador.support.app.async.bgloader;

import com.soldador.lib.happening.RunObject;

import java.util.ArrayList;

/**
 * <p>Application Background thread class.</p>
 */
public class AppBgThread extends Thread {
    
    private volatile boolean canceled = false;
    
    private volatile boolean executing = false;
    
    /**
     * This is only the initial capacity; the list grows past taskListSize.
     */
    private final ArrayList<RunObject> taskList;
    
    private RunObject execTask;

    public AppBgThread(int taskListSize, int threadPrio) {
        taskList = new ArrayList<>(taskListSize);
        setPriority(threadPrio);
    }

    public void killThread() {
        canceled = true;
        if (!executing) {
            synchronized (this) {
                notify();
            }
        }
    }

    public void execTask(RunObject execTask) {
        
        synchronized (taskList) {
            taskList.add(execTask);
        }
        
        if (!executing) {
            synchronized (this) {
                notify();
            }
        }
    }

    private RunObject popAppBgTask() {
        synchronized (taskList) {
            if (!taskList.isEmpty()) {
                return taskList.remove(0);
            } else {
                // Marking the worker idle here, under the queue lock, tells execTask to send a
                // notify for the next task.
                executing = false;
                return null;
            }
        }
    }

    @Override
    public void run() {

        while (!canceled) {
            
            execTask = popAppBgTask();
            if (execTask == null) {
                // Idle until a task arrives or the thread is killed
                synchronized (this) {
                    try {
                        boolean empty;
                        synchronized (taskList) {
                            empty = taskList.isEmpty();
                        }
                        if (empty && !canceled) {
                            wait();
                        }
                    } catch (InterruptedException e) {}
                }
            } else {
                executing = true;
                // A task popped after killThread is dropped, not run.
                if (canceled) {
                    return;
                }
                execTask.r(null);
            }
        }
    }
}

/*
 * Holds one unit of work for AppAsyncStack: a background RunObject, an optional UI RunObject that
 * receives the background result, the Handler to post it on and the thread priority. Fields are
 * set once in the constructor and only read afterwards.
 */
package com.soldador.support.app.async;

import android.os.Handler;

import com.soldador.lib.happening.RunObject;

/**
 * <p>App asynchronous task class.</p>
 */
public class AppAsyncTask {

    private Handler uiTaskHandler;

    private RunObject bgTask, uiTask;

    private int threadPrio;

    public AppAsyncTask(Handler uiTaskHandler, RunObject bgTask, RunObject uiTask, int threadPrio) {
        this.uiTaskHandler = uiTaskHandler;
        this.bgTask = bgTask;
        this.uiTask = uiTask;
        this.threadPrio = threadPrio;
    }

    public Handler getUiTaskHandler() {
        return uiTaskHandler;
    }

    public RunObject getBgTask() {
        return bgTask;
    }

    public RunObject getUiTask() {
        return uiTask;
    }

    public int getThreadPrio() {
        return threadPrio;
    }

}

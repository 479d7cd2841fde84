/*
 * Spreads tasks over a fixed set of worker threads, each with its own queue, all started in the
 * constructor. execTask picks a worker round-robin from an atomic counter and appends the task to
 * that worker's queue. Tasks on one worker run in order, but tasks on different workers can
 * overlap.
 */
package com.soldador.support.app.async.bgloader;

import com.soldador.lib.happening.RunObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>App Background Loader class.</p>
 */
public class AppBgLoader {

	private int workerThreadCount;
	
	private int threadTaskListSize;
	
	private AtomicInteger atomInt = new AtomicInteger(0);
	
	private AppBgThread[] threadPool;

	public AppBgLoader(int workerThreadCount, int threadTaskListSize, int threadPrio) {
	    
		this.workerThreadCount = workerThreadCount;
		this.threadTaskListSize = threadTaskListSize;
		threadPool = new AppBgThread[this.workerThreadCount];
		for (int i = 0; i < this.workerThreadCount; ++i) {
		    threadPool[i] = new AppBgThread(this.threadTaskListSize, threadPrio);
			threadPool[i].start();
		}
	}
	
	public AppBgLoader(int workerThreadCount, int threadTaskListSize) {
		this(workerThreadCount, threadTaskListSize, 1);
	}

	public void execTask(RunObject runObjTask) {

		// Select thread to execute the task on
		int appActThreadIdx = atomInt.getAndIncrement();
		// With 3 workers, counter values 0, 1 and 2 pick workers directly, and 3 wraps to worker 0
		// and resets the counter.
		if (appActThreadIdx >= workerThreadCount) {
			atomInt.set(0);
			appActThreadIdx = 0;
		}

		// Execute task
		threadPool[appActThreadIdx].execTask(runObjTask);
	}
}

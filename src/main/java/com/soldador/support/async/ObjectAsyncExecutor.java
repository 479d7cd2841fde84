/*
 * Queues tasks per named stack and caps how many of each stack run at once. getStack keeps one
 * executor per stack name in a static map. Adding a task calls startExecution, which hands the
 * queue head to Compat.execAsyncTask while the active count is below the limit, and
 * decrementTasksActive lowers the count and tries again.
 */
package com.soldador.support.async;

import com.soldador.support.compat.Compat;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class ObjectAsyncExecutor {

    /**
     * The first stack seen for a name fixes that executor's limit; later lookups by that name
     * reuse it.
     */
    protected static HashMap<String, ObjectAsyncExecutor> stackHashMap = new HashMap<String, ObjectAsyncExecutor>();
    
    
    private int tasksActive = 0;
    private final int CONCURRENT_EXECUTIONS;
    
    private final ArrayList<ObjectAsyncTask> taskStack = new ArrayList<ObjectAsyncTask>();
    
    
    protected ObjectAsyncExecutor(final int CONCURRENT_EXECUTIONS) {
        this.CONCURRENT_EXECUTIONS = CONCURRENT_EXECUTIONS;
    }
    
    
    public static synchronized ObjectAsyncExecutor getStack(final ObjectAsyncStack STACK) {
        ObjectAsyncExecutor returnStack = ObjectAsyncExecutor.stackHashMap.get(STACK.getStackName());
        if (returnStack == null) {
            returnStack = new ObjectAsyncExecutor(STACK.getConcurrentExecs());
            ObjectAsyncExecutor.stackHashMap.put(STACK.getStackName(), returnStack);
        }
        return returnStack;
    }
    
    
    public static synchronized void removeAllTasks() {
        for (ObjectAsyncExecutor executor : ObjectAsyncExecutor.stackHashMap.values()) {
            executor.clearTaskList();
        }
    }
    
    
    public static synchronized void removeTaskFromAllStacks(final ObjectAsyncTask THE_OBJ_STACK) {
        for (ObjectAsyncExecutor executor : ObjectAsyncExecutor.stackHashMap.values()) {
            executor.removeTaskFromStack(THE_OBJ_STACK);
        }
    }
    

    /**
     * An index of -1 appends; any other index inserts there, so 0 puts the task first in line.
     */
    public synchronized void addTaskToStack(final int NEW_INDEX, final ObjectAsyncTask NEW_ASYNC) {
        if (NEW_INDEX == -1) {
            this.taskStack.add(NEW_ASYNC);
        }
        else {
            this.taskStack.add(NEW_INDEX, NEW_ASYNC);
        }
        this.startExecution();
    }

    
    public synchronized void removeTaskFromStack(final ObjectAsyncTask THE_OBJ_STACK) {
        if (THE_OBJ_STACK == null) {
            return;
        }
        
        this.taskStack.remove(THE_OBJ_STACK);
    }

    
    /**
     * Zeroing the count lets new tasks start at once, even while earlier ones are still running.
     */
    public synchronized void clearTaskList() {
        this.taskStack.clear();
        this.tasksActive = 0;
    }
    
    
    @SuppressWarnings("unchecked")
    public synchronized void startExecution() {
        // Starts at most one task per call; for example, with a limit of 5 and 5 active, nothing
        // starts until a task finishes and decrements the count.
        if (this.getTasksActive() < this.CONCURRENT_EXECUTIONS && this.taskStack.size() != 0) {
            this.incrementTasksActive();
            synchronized(this.taskStack) {
                Compat.execAsyncTask(this.taskStack.get(0));
                this.taskStack.remove(0);
            }
        }
    }
    
    
    private synchronized int getTasksActive() {
        return this.tasksActive;
    }
    
    public synchronized void incrementTasksActive() {
        this.tasksActive = this.tasksActive + 1;
    }
    
    public synchronized void decrementTasksActive() {
        this.tasksActive = this.tasksActive - 1;
        // Clamped at zero because clearTaskList may reset the count while tasks are still running.
        if (this.tasksActive < 0) {
            this.tasksActive = 0;
        }
        this.startExecution();
    }
    
    
}

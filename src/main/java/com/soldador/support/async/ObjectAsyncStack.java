/*
 * Names a task queue and its concurrency limit; the two shared constants give a one-at-a-time
 * simple queue and a thumbs queue that runs up to five tasks.
 */
package com.soldador.support.async;

@SuppressWarnings("rawtypes")
public class ObjectAsyncStack {
    
    public static ObjectAsyncStack STACK_SIMPLE = new ObjectAsyncStack("simple", 1, false);
    public static ObjectAsyncStack STACK_THUMBS = new ObjectAsyncStack("thumbs", 5, false);
    
    
    private String stackName;
    private int concurrentExecs;
    private boolean execOnUnlimitedExecutor;
    
    
    /**
     * Private, so the two static constants are the only stacks, and their names key the executor
     * map.
     */
    private ObjectAsyncStack(final String STACK_NAME, final int CONCURRENT_EXECS, final boolean EXEC_ON_UNLIM_EXEC) {
        this.stackName = STACK_NAME;
        this.concurrentExecs = CONCURRENT_EXECS;
        this.execOnUnlimitedExecutor = EXEC_ON_UNLIM_EXEC;
    }
    
    
    public String getStackName() {
        return this.stackName;
    }

    public int getConcurrentExecs() {
        return this.concurrentExecs;
    }

    public boolean isExecOnUnlimitedExecutor() {
        return this.execOnUnlimitedExecutor;
    }

}

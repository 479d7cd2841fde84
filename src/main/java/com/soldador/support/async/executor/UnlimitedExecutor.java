/*
 * Executor that runs each command on a new thread named with the class name and the current time
 * in milliseconds, with no cap on thread count; TON is the single instance.
 */
package com.soldador.support.async.executor;

import java.util.concurrent.Executor;

public class UnlimitedExecutor implements Executor {

    public static final UnlimitedExecutor TON = new UnlimitedExecutor();
    
    
    @Override
    public void execute(Runnable command) {
        
        new Thread(command, "". 
                concat(UnlimitedExecutor.class.getSimpleName())
                .concat(" ts: ")
                .concat(String.valueOf(System.currentTimeMillis()))
                ).start();
        
    }

    private UnlimitedExecutor() { }
    
}

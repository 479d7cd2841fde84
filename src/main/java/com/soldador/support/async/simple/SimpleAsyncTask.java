/*
 * Runs plain Runnables or RunnableReturn callbacks as an ObjectAsyncTask, the first in the
 * background and the second on completion. Each constructor builds the task at once, which queues
 * it on the given stack, or on the one-at-a-time simple stack by default. genRRfromRunnable adapts
 * Runnables to RunnableReturn, and the background value is wrapped in an ObjectAsyncReturn that
 * the completion step never reads.
 */
package com.soldador.support.async.simple;

import com.soldador.support.async.ObjectAsyncReturn;
import com.soldador.support.async.ObjectAsyncStack;
import com.soldador.support.async.ObjectAsyncTask;

@SuppressWarnings("rawtypes")
public class SimpleAsyncTask {
    
    private ObjectAsyncTask objAsyncTask;
    public ObjectAsyncTask getObjAsyncTask() {
        return this.objAsyncTask;
    }
    
    //STATIC EXECUTE BACKGROUND
    public static void executeBackgroundTask(final Runnable theTodoInBackground) {
        SimpleAsyncTask.executeBackgroundTask(theTodoInBackground, ObjectAsyncStack.STACK_SIMPLE);
    }
    
    /**
     * Fire-and-forget: there is no completion step, and the created object is dropped because the
     * task has already queued itself.
     */
    public static void executeBackgroundTask(final Runnable theTodoInBackground, final ObjectAsyncStack ASYNC_STACK) {
        new SimpleAsyncTask(SimpleAsyncTask.genRRfromRunnable(theTodoInBackground)
                , null
                , ASYNC_STACK);
    }
    
    
    public SimpleAsyncTask(final Runnable theTodoInBackground
            , final Runnable theTodoWhenDone) {
        this(SimpleAsyncTask.genRRfromRunnable(theTodoInBackground)
                , SimpleAsyncTask.genRRfromRunnable(theTodoWhenDone));
    }
    
    
    @SuppressWarnings("unchecked")
    public SimpleAsyncTask(final RunnableReturn rrToDdoInBackground
            , final RunnableReturn rrTodoWhenDone) {
        this(rrToDdoInBackground
        , rrTodoWhenDone
        , ObjectAsyncStack.STACK_SIMPLE);
    }

    
    public SimpleAsyncTask(final RunnableReturn theTodoInBackground
            , final RunnableReturn theTodoWhenDone
            , final ObjectAsyncStack ASYNC_STACK) {
        final ObjectAsyncTask.ObjectAsyncTaskInterface OBJ_ASYNC_INTERFACE = new ObjectAsyncTask.ObjectAsyncTaskInterface() {
            
            @Override
            public void onPostExecute(final ObjectAsyncReturn OBJ_ASYNC_RETURN) {
                // Either step may be null and is then skipped; the completion step has no access
                // to the background result.
                if (theTodoWhenDone != null) {
                    theTodoWhenDone.runReturn();
                }
            }

            @Override
            public ObjectAsyncReturn doInBackground() {
                if (theTodoInBackground != null) {
                    return new ObjectAsyncReturn(new Object[] { theTodoInBackground.runReturn() });
                }
                else {
                    // Returning null still reaches onPostExecute, because ObjectAsyncTask skips it
                    // only after an exception.
                    return null;
                }
            }
        };

        this.objAsyncTask = new ObjectAsyncTask(OBJ_ASYNC_INTERFACE, null, ASYNC_STACK);
    }
    
    
    //INNER METHODS
    private static SimpleAsyncTask.RunnableReturn genRRfromRunnable(final Runnable RUN) {
        // a null Runnable maps to a null RunnableReturn, which the task skips
        if (RUN == null) {
            return null;
        }
        // Adapts the Runnable by running it and returning null.
        return () -> {
            RUN.run();
            return null;
        };
    }
    
    
    //RUNNABLERETURN INTERFACE
    public interface RunnableReturn {
        Object runReturn();
    }
    
}

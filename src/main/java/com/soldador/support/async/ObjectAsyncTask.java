/*
 * Android AsyncTask that delegates its work to an ObjectAsyncTaskInterface and schedules itself
 * through ObjectAsyncExecutor. Constructing one queues it on its stack's executor, so it needs no
 * separate start call. On completion, the UI-thread callback frees a slot on that executor before
 * passing the result on.
 */
package com.soldador.support.async;

import android.os.AsyncTask;
import android.util.Log;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ObjectAsyncTask extends AsyncTask<Void, Void, ObjectAsyncReturn> {


    private boolean error = false;


	private ObjectAsyncReturn asyncParams;
	private ObjectAsyncTaskInterface postExecInterface;
	private ObjectAsyncStack execStack;

	
	public ObjectAsyncTask(final ObjectAsyncTaskInterface POST_EXEC_INTERFACE, final ObjectAsyncReturn ASYNC_PARAMS, final ObjectAsyncStack EXEC_STACK) {
		super();

		this.asyncParams = ASYNC_PARAMS;
		this.postExecInterface = POST_EXEC_INTERFACE;
		this.execStack = EXEC_STACK;
		
		ObjectAsyncExecutor.getStack(EXEC_STACK).addTaskToStack(-1, this);
	}
	

	@Override
	protected void onPostExecute(final ObjectAsyncReturn OBJ_ASYNC_RETURN) {
		// Decrementing first lets the next queued task start even when this one failed.
		ObjectAsyncExecutor.getStack(this.execStack).decrementTasksActive();

		if (!this.error)
			this.postExecInterface.onPostExecute(OBJ_ASYNC_RETURN);
	}

	@Override
    protected ObjectAsyncReturn doInBackground(final Void... voids) {
		try {
            return this.asyncParams == null ? this.postExecInterface.doInBackground() : this.postExecInterface.doInBackground();
		}
		catch (Exception e) {
			Log.e(ObjectAsyncTask.class.getSimpleName(), ObjectAsyncTask.class.getSimpleName() + " " + e.getClass().getSimpleName() + ": " + e.getMessage());
			e.printStackTrace();
			// The flag suppresses the completion callback, so a failing background step reaches no
			// onPostExecute handler.
			this.error = true;
			return null;
		}
	}
	
	
	//Getter - Setter
	
	public ObjectAsyncStack getExecStack() {
		return this.execStack;
	}

	//Inner Class
	
	public interface ObjectAsyncTaskInterface {
		ObjectAsyncReturn doInBackground();
		void onPostExecute(final ObjectAsyncReturn OBJ_ASYNC_RETURN);
	}
}

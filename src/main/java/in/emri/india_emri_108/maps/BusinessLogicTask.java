/*
 * Runs a subclass's execute step on a background thread, between showing and hiding the activity's
 * progress dialog. It then hands the result or the thrown error to a Callback on the main thread.
 * A static lock makes all such tasks run their execute step one at a time, even if they were
 * started in parallel. attach and detach let the task and its callback follow the current
 * activity, and onPostExecute skips the callback entirely when that activity is finishing.
 */
package in.emri.india_emri_108.maps;

import android.os.AsyncTask;
import android.util.Log;

public abstract class BusinessLogicTask<T> extends AsyncTask<Void, Integer, T>{
	private BaseActivity baseActivity;
	private static Object lock = new Object();
	private Callback<T> callback;

	protected abstract T execute (RequestService requestService) throws Throwable;
	private Throwable failure = null;
	private int retryCount = 1;
	public BusinessLogicTask(BaseActivity context, Callback<T> callback){
		baseActivity = context;
		attach(context);
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute(){
		Log.e("onPreExecute","onPreExecute");
		if (!baseActivity.isFinishing()){
			baseActivity.startProgressDialog();
			super.onPreExecute();
		}
	}

	@Override
	protected T doInBackground(Void... params){
		Log.e("doInBackground","doInBackground");
		synchronized (lock) {
			
			RequestService service = new RequestService();
			T result = null;
			
			try {
				result = execute(service);
			} catch (Throwable e) {
				e.printStackTrace();
				// The error is kept rather than rethrown, so onPostExecute on the UI thread can
				// route it to onFailure; result stays null in that case.
				failure = e;
				Log.e("ERROR", "Failed. Retrial count1:" + retryCount);

			}
				return result;
		}
	}

	@Override
	protected void onPostExecute(T result){
		Log.e("onPostExecute","onPostExecute");
		if (baseActivity != null){
			baseActivity.stopProgressDialog();
			if (baseActivity.isFinishing()){
				return;
			}
		}

		if (failure != null){
			callback.onFailure(failure);
		}
		else {
			callback.onSuccess(result);
		}
			
	}

	public void attach(BaseActivity activity){
		baseActivity = activity;
		if (callback != null)
			callback.setContext(activity);
	}
	
	public void detach(){
		baseActivity = null;
		if (callback != null)
			callback.setContext(null);
	}	
}

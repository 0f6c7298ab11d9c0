package com.evvenix.task;

import android.os.AsyncTask;

/**
 * AsyncTask that its owner can stop. Cancelled before doInBackground starts (for instance from
 * onPreExecute), the background work never runs and onPostExecute is not called.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public void cancelTask() {
		cancel(true);
	}
}

/*
 * Runs an attachment upload for a URL on an AsyncTask and reports the result through EventBus.
 * load starts a LoadTask; onPreExecute stores a weak reference to it keyed by the URL string's
 * hash, doInBackground calls fetchUrl, and onPostExecute removes the key. fetchUrl passes the
 * parsed URI to the session's OAuth config and posts a GroupEvent with 1 on success or -1 on a bad
 * server response or JSON error. cancel looks a task up by hash to stop it.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.vmware.socialcast.ui.group.groupresults.GroupEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class UrlLoader {

	/**
	 * Created on the first onPreExecute; values are WeakReference<LoadTask>, so a map entry does
	 * not keep a finished task alive.
	 */
	private ConcurrentHashMap<Integer, Object> pendingTasks;
	public static UrlLoader instance = null;

	public static UrlLoader getInstance(){
		if(instance == null){
			instance = new UrlLoader();
		}
		return instance;
	}

	private UrlLoader() {

	}

	private String fetchUrl(Context mContext, String url, long requestId) {
		String serverString = null;
		try {
			serverString = SessionManager
			.getInstance()
			.getOauthConfig()
			.uploadAttachment(mContext, Uri.parse(url));
			EventBus.getDefault().post(new GroupEvent(serverString,1,requestId));
		}
		catch(Exception e){
			// the call rethrows these checked exceptions undeclared
			if (!(e instanceof BadServerResponseException) && !(e instanceof JSONException)) {
				throw e;
			}
			EventBus.getDefault().post(new GroupEvent(serverString,-1,requestId));
			e.printStackTrace();
		}
		return serverString;

	}
	public void cancel(Uri imageUri) {
		// Tasks are stored under the URL string's hash but looked up with imageUri.hashCode(), so
		// a task is found only when the two hashes agree.
		if (pendingTasks != null) {
			@SuppressWarnings("unchecked")
			WeakReference<LoadTask> weakReference = (WeakReference<LoadTask>) pendingTasks
					.get(imageUri.hashCode());
			if (weakReference != null) {
				LoadTask carTask = weakReference.get();
				if (carTask != null && !carTask.isCancelled()) {
					carTask.cancel(true);
				}
			}
		}
	}

	public void load(Context context, String uri,long requestId) {
		LoadTask task = new LoadTask(context, uri,requestId);
		task.execute();

	}

	private class LoadTask extends AsyncTask<Void, Void, String> {
		private Context context;
		String url;
		long requestId;
		LoadTask(Context ctx, String arg, long requestId) {
			this.context = ctx;
			this.url = arg;
			this.requestId = requestId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			WeakReference<LoadTask> loadTaskWeakRef = new WeakReference(this);

			if (pendingTasks == null) {
				pendingTasks = new ConcurrentHashMap<Integer, Object>(1, 0.75f);
			}
			int hashCode = url.hashCode();
			// Keys are int hashes, so a second task for the same URL replaces the first one's
			// entry.
			pendingTasks.put(hashCode, loadTaskWeakRef);

		}

		@Override
		protected String doInBackground(Void... params) {
			return fetch(params);
		}

		@Override
		protected void onPostExecute(String result) {
			removePending(result);
		}

		protected String fetch(Void... params) {
			return UrlLoader.this.fetchUrl(context, url, requestId);
		}

		protected void removePending(String result) {
			// The task has completed. Remove it from the pending tasks
			pendingTasks.remove(url.hashCode());

		}
	}

}

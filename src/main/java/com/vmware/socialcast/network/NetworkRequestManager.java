/*
 * Process-wide task scheduler. enqueue puts BaseTask objects on a priority queue. One dispatcher
 * loop on a dedicated single thread takes the tasks in the queue's natural ordering, calls execute
 * on each, and hands those reporting ready to a fixed worker pool. A separate callback pool is
 * exposed to other code, and both pool sizes come from the processor count at construction.
 */
package com.vmware.socialcast.network;

import android.os.Process;
import android.util.Log;

import com.vmware.socialcast.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public class NetworkRequestManager {
	/**
	 * Singleton
	 */
	private static NetworkRequestManager instance = new NetworkRequestManager();

	public static NetworkRequestManager getInstance() { 
		return instance;
	}

	private final ExecutorService dispatcherExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService workerPool;
	private final ExecutorService callbackPool;

	private final PriorityBlockingQueue<BaseTask> taskQueue = new PriorityBlockingQueue<BaseTask>();
	private final TaskDispatcher dispatcher = new TaskDispatcher();
	private volatile boolean shutdown;
	private volatile boolean running;

	private NetworkRequestManager() {
		// For example, 8 processors give 6 workers and 2 callback threads, 3 give 2 and 1, and 1
		// or 2 give that many workers and 1 callback thread.
		int cpus = Runtime.getRuntime().availableProcessors();
		if (cpus >= 4) {
			workerPool = Executors.newFixedThreadPool(cpus - 2);
			callbackPool = Executors.newFixedThreadPool(2);
		} 
		else if (cpus >= 3) {
			workerPool = Executors.newFixedThreadPool(cpus - 1);
			callbackPool = Executors.newFixedThreadPool(1);
		}
		else {
			workerPool = Executors.newFixedThreadPool(cpus);
			callbackPool = Executors.newFixedThreadPool(1);
		}
	}

	public ExecutorService getCallbackExecutor() {
		return callbackPool;
	}

	public void enqueue(BaseTask task) {
    	// running becomes true only once the dispatcher starts, so early calls can submit it
    	// again; the single-thread executor queues such copies behind the live loop.
    	if (!running) 
    		dispatcherExecutor.execute(dispatcher);
    	
		taskQueue.add(task);
	}

	private class TaskDispatcher implements Runnable {

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Logger.debug(LOGTAG, "TaskDispatcherRunnable started...");
			running = true;
			while (!shutdown) {
				BaseTask task = null;
				try {
					task = taskQueue.take();
				} catch (InterruptedException e) {
	            	Log.e(LOGTAG, "InterruptedException in TaskDispatcherRunnable while waiting for tasks.");
	            	// housekeeping
	            	running = false;
					continue;
				}
				// execute is called on the dispatcher thread and the loop waits for it to return;
				// only then does isReady decide whether the worker pool runs the task.
				if (null != task) 
					task.execute();

				if (null != task && task.isReady()) 
					workerPool.execute(task);
			}
		}
	}
	
    public static final String LOGTAG = "NetworkRequestManager";
}

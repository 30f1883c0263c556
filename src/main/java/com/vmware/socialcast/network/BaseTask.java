package com.vmware.socialcast.network;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of work for NetworkRequestManager. Tasks leave the queue by priority (higher first), then
 * in the order they were created.
 */
public abstract class BaseTask implements Runnable, Comparable<BaseTask> {
	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final long sequence = SEQUENCE.getAndIncrement();
	protected int priority;

	public BaseTask() {
		this(0);
	}

	public BaseTask(int priority) {
		this.priority = priority;
	}

	/**
	 * Runs on the dispatcher thread before the task goes to the worker pool.
	 */
	public void execute() {
	}

	public boolean isReady() {
		return true;
	}

	@Override
	public abstract void run();

	@Override
	public int compareTo(BaseTask other) {
		if (priority != other.priority) {
			return priority > other.priority ? -1 : 1;
		}
		return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
	}
}

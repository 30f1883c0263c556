package com.vmware.socialcast.api;

import com.vmware.socialcast.network.RestException;

/**
 * Callback of an API request. The reply body is handed over before run() is called; it can be
 * read as message, result or response. A failure stores its error and runs the task as well, so a
 * caller waiting for run() is released on failure too.
 */
public abstract class ResultTask implements Runnable {
	protected String message;
	protected String result;
	protected String response;
	private RestException error;

	public void setResult(String result) {
		this.message = result;
		this.result = result;
		this.response = result;
	}

	public String getResult() {
		return result;
	}

	public RestException getError() {
		return error;
	}

	public void setError(String body, RestException error) {
		complete(body, error);
	}

	public void complete(String body, RestException error) {
		setResult(body);
		this.error = error;
		run();
	}
}

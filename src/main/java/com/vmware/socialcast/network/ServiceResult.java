package com.vmware.socialcast.network;

/**
 * Results that network tasks post on the EventBus.
 */
public class ServiceResult {

	public static class ResultEvent {
		public final int status;
		public final String value;

		public ResultEvent(int status, String value) {
			this.status = status;
			this.value = value;
		}
	}
}

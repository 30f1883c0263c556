/*
 * Each instance hands out descending negative ids: -100, then -101, -102, and so on.
 */
package com.vmware.socialcast.ui.group.list;

public class IdGenerator {

	private long counter = -100;

	public long nextId() {
		return counter--;
	}
}

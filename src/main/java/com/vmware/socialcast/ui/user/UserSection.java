/*
 * Plain holder for a named list of users with a separate count, stored as given by the constructor
 * in public fields.
 */
package com.vmware.socialcast.ui.user;

import com.vmware.socialcast.model.User;

import java.util.List;

public class UserSection {

	public String name;
	public List<User> users;
	public int count;
	
	public UserSection(String inName, List<User> inUsers, int inCount) {
		this.name = inName;
		this.users = inUsers;
		this.count = inCount;
	}
}

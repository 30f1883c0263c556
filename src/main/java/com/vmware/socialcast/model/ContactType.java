/*
 * Lists contact channel kinds, each paired with a lowercase snake_case key that toString returns
 * in place of the constant name.
 */
package com.vmware.socialcast.model;

public enum ContactType {

	CELL_PHONE ("cell_phone"),
	OFFICE_PHONE ("office_phone"),
	EMAIL ("email"),
	LOCATION ("location"),
	AIM ("aim"),
	GOOGLE_TALK ("google_talk"),
	YAHOO ("yahoo"),
	SKYPE ("skype"),
	JABBER ("jabber"),
	TWITTER ("twitter"),
	MSN ("msn");

	private String value;
	
	private ContactType(String value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return this.value;
	}
}

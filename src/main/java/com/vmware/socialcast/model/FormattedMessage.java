package com.vmware.socialcast.model;

/**
 * A message whose body is made of the author's name followed by the action.<p>
 * 
 * Extends {@link Message2}
 */
public class FormattedMessage extends Message2 {

	// Constructor
	public FormattedMessage(String jsonObject) {
		super(jsonObject);
	}

	/**
	 * Runs from Message2's constructor; the body is replaced after the parent parse, e.g. author
	 * name "A" and action "posted" give "A posted".
	 */
	@Override
	public void parseJson(final String message) {

		// first run the parent parser
		super.parseJson(message);

		// reset the body with the action provided
		body = author.getName() + " " + action;
	}
}

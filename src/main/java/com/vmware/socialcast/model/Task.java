package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Task on Ixlerio<p>
 * 
 * <pre>
 * 
 *  "id": "47595DC4-FCDF-B88C-A1D3-83E8C57A641D",
 *  "title": "Templating for Ixlerio",
 *  "url": ...
 *
 * </pre>
 *
 */
public class Task {
	protected String id; ///<the id the Task
	protected String title; ///<the title of the Task
	protected String url; ///<the URL
	
	public String getTitle() {
		return title;
	}
	
	public Task(String groupJson) {
		
		// Missing keys become empty strings; invalid JSON is only printed and leaves all three
		// fields null.
		try {
			JSONObject taskJsonObject = new JSONObject(groupJson);
			
			id = taskJsonObject.optString("id");
			title = taskJsonObject.optString("title");
			url = taskJsonObject.optString("url");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

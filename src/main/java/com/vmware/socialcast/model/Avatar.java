/*
 * Holds an avatar's URIs for five square sizes plus the original image, and a system-default flag,
 * all read once from a JSON object string by the constructor. Each URI is parsed only when its key
 * is present, so absent keys leave null.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Avatar {

	private Uri square16;
	private Uri square30;
	private Uri square45;
	private Uri square70;
	private Uri square140;
	private Uri original;
	private boolean systemDefault;

	public boolean isSystemDefault() {
		return systemDefault;
	}

	public Uri getSquare16() {
		return square16;
	}

	public Uri getSquare30() {
		return square30;
	}

	public Uri getSquare45() {
		return square45;
	}

	public Uri getSquare70() {
		return square70;
	}

	public Uri getSquare140() {
		return square140;
	}

	public Uri getOriginal() {
		return original;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("AVATAR uri16:");
		sb.append(square16.toString());
		sb.append(" uri30:").append(square30.toString());
		sb.append(" uri45:").append(square45.toString());
		sb.append(" uri70:").append(square70.toString());
		sb.append(" uri140:").append(square140.toString());
		return sb.toString();
	}

	public Avatar(String avatarString) {
		try {
			JSONObject rootObject = new JSONObject(avatarString);
			if (rootObject.has("square16"))
				square16 = Uri.parse(rootObject.getString("square16"));
			if (rootObject.has("square30"))
				square30 = Uri.parse(rootObject.getString("square30"));
			if (rootObject.has("square45"))
				square45 = Uri.parse(rootObject.getString("square45"));
			if (rootObject.has("square70"))
				square70 = Uri.parse(rootObject.getString("square70"));
			if (rootObject.has("square140"))
				square140 = Uri.parse(rootObject.getString("square140"));
			// Applied after square140, so when both keys exist the "url" value wins; e.g.
			// {"square140":"a","url":"b"} makes getSquare140() return the URI parsed from "b".
			if (rootObject.has("url"))
				square140 = Uri.parse(rootObject.getString("url"));
			if (rootObject.has("original"))
				original = Uri.parse(rootObject.getString("original"));
			// optBoolean gives false when the key is absent or its value cannot be read as a
			// boolean.
			this.systemDefault = rootObject.optBoolean("is_system_default");
		} catch (JSONException e) {
			// Malformed JSON is printed and swallowed: fields set before the failing call keep
			// their values and the rest stay null.
			e.printStackTrace();
		}
	}
}

package com.vmware.socialcast.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a group on Ixlerio<p>
 *
 * <pre>
 * "id": "1##"
 * "name": ...
 * "description": null
 * "url": "/api/groups/..."
 * "images": { ... }
 *
 * </pre>
 */
public class Group {
    protected String id; ///<the id the group
    protected String name; ///<the name of the group
    protected String description; ///<the description of the group
    protected Uri url; ///<the URL of the group
    protected Avatar images; ///< equivalent to the avatar

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Requires images to be set; it stays null when the constructor got null, "null" or empty
     * input.
     */
    public String getImageUrl() {
        return (images.getSquare140() != null) ? images.getSquare140().toString() : null;
    }

    public Avatar getImages() {
        return images;
    }

    public Group(String groupJson) {

        // Null, the text "null" and the empty string leave every field null.
        if ((groupJson != null) && !"null".equals(groupJson) && !"".equals(groupJson)) {
            try {
                // parse the JSON
                final JSONObject groupJsonObject = new JSONObject(groupJson);

                // optString yields "" for a missing key, so after a successful parse url is parsed
                // from "" and is not null.
                id = groupJsonObject.optString("id");
                name = groupJsonObject.optString("name");
                description = groupJsonObject.optString("description");
                url = Uri.parse(groupJsonObject.optString("url"));

                images = new Avatar(groupJsonObject.optString("images"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Reads an option's id, label and value from a JSON string and presents the option as an Apache
 * NameValuePair. Parsing happens once, in the constructor; afterwards the object only returns the
 * stored values.
 */
package com.vmware.socialcast.model;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.vmware.socialcast.util.JsonUtils;

/**
 * The NameValueOption Object used to unmarshall JSON representation of an id, label and value option.
 */
public class NameValueOption implements NameValuePair {
    // **************************************************************************************************************
    // ********************************************** Attributes ****************************************************
    // **************************************************************************************************************

    private String id;
    private String label;
    private String value;

    // **************************************************************************************************************
    // ********************************************* Constructors ***************************************************
    // **************************************************************************************************************

    public NameValueOption(String serializedNameValuePair) {
        // A malformed string prints the stack trace and leaves every field null instead of
        // throwing, so callers must handle a null label and value.
        try {
            JSONObject json = new JSONObject(serializedNameValuePair);
            id = JsonUtils.getString(json, "id");
            label = JsonUtils.getString(json, "label");
            value = JsonUtils.getString(json, "value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // **************************************************************************************************************
    // ********************************************** Getters/Setters ***********************************************
    // **************************************************************************************************************

    public String getLabel() {
        return label;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Returns value, the same as getValue, so a pair built from this option carries the value as
     * both name and value; the label is available only through getLabel.
     */
    @Override
    public String getName() {
        return value;
    }
}

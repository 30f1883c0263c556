/*
 * A participant that carries a title, url and description, set by the constructor and read through
 * getters; the protected fields can change only through subclasses.
 */
package com.vmware.socialcast.model;

public class LabeledItem extends Participant {
    protected String title;
    protected String url;
    protected String description;

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDescription() {
        return this.description;
    }

    public LabeledItem(String title, String url, String description) {
        this.title = title;
        this.url = url;
        this.description = description;
    }
}

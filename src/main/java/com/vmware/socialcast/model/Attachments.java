/*
 * Holds a post's attachment data: a title, files, content Uris and attachment sources, each either
 * stored as given or built by the single-item setters.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Attachments {

    private String title;
    private List<FileAttachment> files;

    private List<Uri> uris;

    private List<Attachment> sources;

    // **************************************************************************************************************
    // ********************************************** Getters/Setters ***********************************************
    // **************************************************************************************************************

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFiles(List<FileAttachment> files) {
        this.files = files;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }

    public List<FileAttachment> getFiles() {
        return files;
    }

    public List<Uri> getUris() {
        return uris;
    }

    public List<Attachment> getSources() {
        return sources;
    }

    public void setSources(List<Attachment> sources) {
        this.sources = sources;
    }

    /**
     * Replaces any existing Uri list with a fresh list holding just this one Uri; unlike setUris,
     * it never keeps a list the caller passed in.
     */
    public void setUri(Uri fileUri) {
        this.uris = new ArrayList<Uri>();
        uris.add(fileUri);
    }

    /**
     * Files follow the same pattern: any previous list is discarded for a new one-element list, so
     * earlier files are dropped.
     */
    public void setFile(FileAttachment fileUri) {
        this.files = new ArrayList<FileAttachment>();
        files.add(fileUri);
    }

}

/*
 * Describes a file attached to content, built either from a JSON string carrying link, name,
 * download count, extension and size, or from a bare FileSource. The two constructors fill
 * separate fields: the JSON path leaves source null, and the source path leaves every string null.
 */
package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment {

    private String link;
    private String fileName;
    private String downloadCount;
    private String fileSize;
    private String fileExtension;

    private FileSource source;

    // **************************************************************************************************************
    // ********************************************* Constructors ***************************************************
    // **************************************************************************************************************

    public FileAttachment(String serializedRecipient) {
        // Each key is read only when present, so a missing key leaves its field null; a malformed
        // JSON string prints the stack trace and yields an object whose fields are all null,
        // without throwing to the caller.
        try {
            JSONObject json = new JSONObject(serializedRecipient);
            if (json.has("link")) {
                link = json.getString("link");
            }
            if (json.has("fileName")) {
                fileName = json.getString("fileName");
            }
            if (json.has("downloadCount")) {
                downloadCount = json.getString("downloadCount");
            }
            if (json.has("fileExtension")) {
                fileExtension = json.getString("fileExtension");
            }
            if (json.has("fileSize")) {
                fileSize = json.getString("fileSize");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records only where the file comes from; link and file name stay null until the setters
     * assign them.
     */
    public FileAttachment(FileSource source) {
        this.source = source;
    }

    // **************************************************************************************************************
    // ********************************************** Getters/Setters ***********************************************
    // **************************************************************************************************************

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileSource getSource() {
        return source;
    }

    // **************************************************************************************************************
    // ********************************************* Inner classes **************************************************
    // **************************************************************************************************************

    public enum FileSource {
        /**
         * The two storage backends a source-based attachment can name.
         */
        AIRWATCH,
        ONEDRIVE
    }
}

/*
 * A plain holder filled by URLRequestParser.parseFileInfo; each field stays null when the reply
 * lacks it or holds a non-string, and AppUtils shows the link as a thumbnail.
 */
package com.meldetor.groupjump.helpers.filemanager;

/**
 * A file stored on the server, as an upload answers it.
 */
public class GJFile {
    private String id;
    private String name;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

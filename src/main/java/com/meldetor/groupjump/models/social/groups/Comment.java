/*
 * Data holder for one comment, read by CommentsAdapter: author, date and message go straight into
 * text views, and the attachments become the row's photos.
 */
package com.meldetor.groupjump.models.social.groups;

import com.meldetor.groupjump.helpers.filemanager.GJFile;
import java.util.ArrayList;

/**
 * A comment on a post with the photos attached to it.
 */
public class Comment {
    private String id;
    /**
     * May be null; CommentsAdapter then shows an empty name and no avatar instead of failing.
     */
    private Jumper author;
    private String message;
    /**
     * Kept as display text; CommentsAdapter sets it unchanged, with no parsing or formatting.
     */
    private String date;
    private ArrayList<GJFile> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Jumper getAuthor() {
        return author;
    }

    public void setAuthor(Jumper author) {
        this.author = author;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<GJFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<GJFile> attachments) {
        this.attachments = attachments;
    }
}

/*
 * Data holder for a group post, with no logic. GroupFeedsAdapter binds it to a row and hands it to
 * the comments screen through NotificationCenter, and CommentsAdapter takes it with the comment
 * list.
 */
package com.meldetor.groupjump.models.social.groups;

import com.meldetor.groupjump.helpers.filemanager.GJFile;

import java.util.ArrayList;

/**
 * A post in a group with its photos. comments holds the newest three or, when fetched with the
 * post itself, all; actualTotalComments counts all.
 */
public class Post {
    private String id;
    private Group group;
    private Jumper author;
    private String message;
    private String date;
    private String pageId;
    /**
     * Its size can be smaller than actualTotalComments; for example, the newest three of twelve
     * comments give a size of 3 against a count of 12, so a total shown to the user must come from
     * the int.
     */
    private ArrayList<Comment> comments;
    /**
     * An int, so a post whose data never set it reads 0, the same as a post with no comments.
     */
    private int actualTotalComments;
    /**
     * Each like is a whole Jumper, so the number of likes is the list's size, and the names and
     * avatars of the people who liked the post come with it.
     */
    private ArrayList<Jumper> likes;
    private ArrayList<GJFile> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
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

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public int getActualTotalComments() {
        return actualTotalComments;
    }

    public void setActualTotalComments(int actualTotalComments) {
        this.actualTotalComments = actualTotalComments;
    }

    public ArrayList<Jumper> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<Jumper> likes) {
        this.likes = likes;
    }

    public ArrayList<GJFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<GJFile> attachments) {
        this.attachments = attachments;
    }
}

/*
 * Data holder for a member as the social models carry one: the author of posts and comments, an
 * entry in a post's likes, and the holder of a membership card. It has no logic, and fullName is
 * kept as given rather than built from the name parts.
 */
package com.meldetor.groupjump.models.social.groups;

/**
 * A member as posts, likes and cards carry it.
 */
public class Jumper {
    private String id;
    private String userName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String fullName;
    /**
     * This is what CommentsAdapter passes to AppUtils.showImage for the author's picture.
     */
    private String avatar;

    /**
     * A member's role in a group. The constant names are the server's userType values.
     */
    public enum JumperRole {
        /**
         * The constants stay lowercase because each name must equal the server value it stands
         * for; renaming or recasing one changes which value it matches.
         */
        owner,
        administrator,
        member
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

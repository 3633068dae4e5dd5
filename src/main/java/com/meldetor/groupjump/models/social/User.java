/*
 * Plain data holder for the signed-in user, with a getter and a setter for each field and no
 * logic. Because it is stored with Gson, the field names are the stored keys, and renaming one
 * loses that value for a user who is already saved.
 */
package com.meldetor.groupjump.models.social;

/**
 * The signed-in user as the user-info reply gives it. Stored in preferences with Gson.
 */
public class User {
    private String id;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * fullName is kept as given and is not built from firstName and lastName, so changing those
     * through their setters leaves it unchanged.
     */
    private String fullName;
    private String avatar;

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

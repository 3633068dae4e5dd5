/*
 * Data holder for a group and the current user's standing in it, with no logic of its own.
 * GroupPickerDialogFragment.canPost reads memberType, role and restriction together to decide
 * whether the user may post there, while GroupsActivity shows only the name.
 */
package com.meldetor.groupjump.models.social.groups;

/**
 * A group with the current user's role and member type in it.
 */
public class Group {
    private String id;
    private String name;
    private String description;
    private String url;
    private String accessType;
    private String avatar;
    private String cover;
    /**
     * Uses Jumper.JumperRole, so a group's role takes the same owner, administrator and member
     * values as a member's role.
     */
    private Jumper.JumperRole role;
    /**
     * A plain String that canPost compares with "member"; any other value, or null, keeps the
     * group out of the picker whatever the role is.
     */
    private String memberType;
    /**
     * Null matches neither constant, so in canPost a plain member of such a group cannot post.
     */
    private GroupRestriction restriction;

    /**
     * Who may post in a group besides its owner and administrators.
     */
    public enum GroupRestriction {
        MEMBERS_CAN_POST_AND_COMMENT,
        MEMBERS_CAN_VIEW_ONLY
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Jumper.JumperRole getRole() {
        return role;
    }

    public void setRole(Jumper.JumperRole role) {
        this.role = role;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public GroupRestriction getRestriction() {
        return restriction;
    }

    public void setRestriction(GroupRestriction restriction) {
        this.restriction = restriction;
    }
}

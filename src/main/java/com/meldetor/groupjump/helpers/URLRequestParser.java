/*
 * Each parse method reads one JSON object, already decoded by Gson into nested StringMap,
 * ArrayList, String and Double values, and fills or builds a model. The private helpers string,
 * map and maps do the type checks, so a wrong or missing value simply leaves a field null or a
 * list empty. Posts nest the others: parsePostInfo calls the group, jumper, comment and file
 * parsers for its children.
 */
package com.meldetor.groupjump.helpers;

import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.jumpsite.helpers.AppURLRequestParser;

import java.util.ArrayList;

/**
 * Maps the Gson StringMap trees of the group replies into models, in the style of
 * AppURLRequestParser: a key is copied only when its value has the expected type.
 */
public class URLRequestParser {
    public static final URLRequestParser sharedInstance = new URLRequestParser();

    /**
     * The exact-class test means a number or boolean under key gives null, e.g. "id": 42 becomes
     * null, not "42"; info itself must be non-null.
     */
    private static String string(StringMap<?> info, String key) {
        Object value = info.get(key);
        return value != null && value.getClass() == String.class ? (String) value : null;
    }

    private static StringMap<?> map(StringMap<?> info, String key) {
        // Accepts a null info so lookups can be chained, as imageLink does.
        Object value = info == null ? null : info.get(key);
        return value != null && value.getClass() == StringMap.class ? (StringMap<?>) value : null;
    }

    /**
     * Never answers null; nulls and non-object items are skipped, so [{…}, "x", null] yields one
     * map.
     */
    private static ArrayList<StringMap<?>> maps(StringMap<?> info, String key) {
        ArrayList<StringMap<?>> list = new ArrayList<StringMap<?>>();
        Object value = info.get(key);
        if (value != null && value.getClass() == ArrayList.class) {
            for (Object item : (ArrayList<?>) value) {
                if (item != null && item.getClass() == StringMap.class) list.add((StringMap<?>) item);
            }
        }
        return list;
    }

    /** The link under images.NAME.link, or null. */
    private static String imageLink(StringMap<?> info, String name) {
        // From {"images": {"avatar": {"link": L}}} this gives L; a missing level anywhere yields
        // null.
        StringMap<?> image = map(map(info, "images"), name);
        return image == null ? null : string(image, "link");
    }

    public void parseGroupInfo(StringMap<?> info, Group group) {
        group.setId(string(info, "id"));
        group.setName(string(info, "name"));
        group.setDescription(string(info, "description"));
        group.setUrl(string(info, "url"));
        group.setAccessType(string(info, "accessType"));
        group.setAvatar(imageLink(info, "avatar"));
        group.setCover(imageLink(info, "cover"));
        String restriction = string(info, "restriction");
        if (restriction != null) {
            // valueOf is case-sensitive and throws IllegalArgumentException for a name that is no
            // GroupRestriction constant.
            group.setRestriction(Group.GroupRestriction.valueOf(restriction));
        }
    }

    public Jumper parseJumperInfo(StringMap<?> info) {
        Jumper jumper = new Jumper();
        // Always answers a new Jumper; which fields get filled is up to AppURLRequestParser.
        AppURLRequestParser.INSTANCE.parseJumperInfo(info, jumper);
        return jumper;
    }

    public User parseUserInfo(StringMap<?> info) {
        Jumper jumper = parseJumperInfo(info);
        User user = new User();
        // Copies only these seven fields from the parsed jumper into the User.
        user.setId(jumper.getId());
        user.setUserName(jumper.getUserName());
        user.setFirstName(jumper.getFirstName());
        user.setLastName(jumper.getLastName());
        user.setEmail(jumper.getEmail());
        user.setFullName(jumper.getFullName());
        user.setAvatar(jumper.getAvatar());
        return user;
    }

    public GJFile parseFileInfo(StringMap<?> info) {
        GJFile file = new GJFile();
        file.setId(string(info, "id"));
        file.setName(string(info, "name"));
        file.setLink(string(info, "link"));
        return file;
    }

    public Comment parseCommentInfo(StringMap<?> info) {
        Comment comment = new Comment();
        comment.setId(string(info, "id"));
        comment.setMessage(string(info, "message"));
        comment.setDate(string(info, "date"));
        comment.setAuthor(parseJumperInfo(map(info, "author")));
        // Attachments become an empty list when the key is absent, never null.
        comment.setAttachments(parseFiles(info));
        return comment;
    }

    private ArrayList<GJFile> parseFiles(StringMap<?> info) {
        ArrayList<GJFile> files = new ArrayList<GJFile>();
        for (StringMap<?> file : maps(info, "attachments")) files.add(parseFileInfo(file));
        return files;
    }

    public void parsePostInfo(StringMap<?> info, Post post) {
        post.setId(string(info, "id"));
        post.setMessage(string(info, "message"));
        post.setDate(string(info, "date"));
        post.setPageId(string(info, "pageId"));
        // The post always gets a Group; without group info its fields stay unset.
        Group group = new Group();
        StringMap<?> groupInfo = map(info, "group");
        if (groupInfo != null) parseGroupInfo(groupInfo, group);
        post.setGroup(group);
        post.setAuthor(parseJumperInfo(map(info, "author")));
        ArrayList<Comment> comments = new ArrayList<Comment>();
        for (StringMap<?> comment : maps(info, "comments")) comments.add(parseCommentInfo(comment));
        post.setComments(comments);
        // A non-number or absent total falls back to the embedded comment count; e.g. 12.0 with 3
        // embedded comments gives 12, no total gives 3.
        Object total = info.get("totalComments");
        // Gson reads every JSON number as a Double.
        post.setActualTotalComments(total != null && total.getClass() == Double.class
                ? ((Double) total).intValue() : comments.size());
        // Likes, like comments and attachments, are always set to a list, empty when the reply has
        // none.
        ArrayList<Jumper> likes = new ArrayList<Jumper>();
        for (StringMap<?> jumper : maps(info, "likes")) likes.add(parseJumperInfo(jumper));
        post.setLikes(likes);
        post.setAttachments(parseFiles(info));
    }
}

/*
 * Every call builds a request, a GET through get or a form post through post, whose url comes from
 * url() and whose background step decodes the JSON reply with Gson and hands the top-level object
 * to a ReplyParser; start() is then called on it. The token and signed-in user live in this
 * singleton and are read by methods that take no token argument. POSTS and FILE are reusable
 * parsers, and model building goes through URLRequestParser.
 */
package com.meldetor.groupjump.helpers.networkmanager;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppAtlas;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends the group requests: user, feeds, posts, comments, likes and uploads. Each request answers
 * its callback on the main thread with the parsed model, or fails.
 */
public class AppNetworkManager {
    public static final AppNetworkManager sharedInstance = new AppNetworkManager();

    /**
     * Used by getUserInfo, getPreviousGroupFeeds, uploadFile, getAllCommentsOfPost, requestLogout
     * and toggleLikeUnlikePost; for the GETs a null token is simply left out of the query by
     * url().
     */
    private String accessToken;
    /**
     * Read by AppUtils.isItemLikedByUser; null makes every item read as not liked.
     */
    private User user;

    /** Turns a reply into what the callback receives; runs off the main thread. */
    public interface ReplyParser {
        public Object parse(StringMap<?> reply);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The server's url for path with the given query names and values; null values are left out. */
    public static String url(String path, String... query) {
        // e.g. url("feeds", "accessToken", "a b", "pageId", null) gives the server url +
        // "feeds?accessToken=a+b", the null pair dropped.
        StringBuilder url = new StringBuilder(AppAtlas.SERVER_URL.getValue().toString()).append(path);
        try {
            // query must hold name and value pairs; an odd count reads past the end and throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < query.length; i += 2) {
                if (query[i + 1] == null) continue;
                // The first kept pair gets '?' and later ones '&', judged by any '?' already in
                // the builder.
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(query[i]).append('=')
                        .append(URLEncoder.encode(query[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private static Object parse(Object reply, ReplyParser parser) {
        // A null reply passes through as null, and so does JSON whose top level is not an object,
        // such as an array, so parsers only ever see an object.
        if (reply == null) return null;
        Object object = new Gson().fromJson((String) reply, Object.class);
        if (object == null || object.getClass() != StringMap.class) return null;
        return parser.parse((StringMap<?>) object);
    }

    /** A GET whose reply goes through parser. */
    public URLRequest get(URLRequestCallback callback, String url, final ReplyParser parser) {
        return new URLRequest(callback, null, url) {
            @Override
            protected Object doInBackground(Void... params) {
                // Parsing inside doInBackground keeps the Gson work and model building off the
                // main thread; super.doInBackground() supplies the raw reply.
                return parse(super.doInBackground(), parser);
            }
        };
    }

    /** A form post whose reply goes through parser, or comes as it is when parser is null. */
    public FormDataURLRequest post(URLRequestCallback callback, String url, final ReplyParser parser) {
        return new FormDataURLRequest(callback, null, url) {
            @Override
            protected Object doInBackground(Void... params) {
                Object reply = super.doInBackground();
                // A null parser passes the raw reply on, which requestLogout and sendPost rely on.
                return parser == null ? reply : parse(reply, parser);
            }
        };
    }

    /** The reply's "data" value when it is an object, else null. */
    public static StringMap<?> dataMap(StringMap<?> reply) {
        return asMap(reply.get("data"));
    }

    private static StringMap<?> asMap(Object data) {
        return data != null && data.getClass() == StringMap.class ? (StringMap<?>) data : null;
    }

    /** The posts listed under the reply's "data". */
    public static final ReplyParser POSTS = new ReplyParser() {
        @Override
        public Object parse(StringMap<?> reply) {
            // e.g. data [ {post}, 5, {post} ] gives two posts; a data value that is not an array
            // gives null instead of an empty list.
            Object data = reply.get("data");
            if (data == null || data.getClass() != ArrayList.class) return null;
            ArrayList<Post> posts = new ArrayList<Post>();
            for (Object item : (ArrayList<?>) data) {
                if (asMap(item) == null) continue;
                Post post = new Post();
                URLRequestParser.sharedInstance.parsePostInfo(asMap(item), post);
                posts.add(post);
            }
            return posts;
        }
    };

    private static final ReplyParser FILE = new ReplyParser() {
        @Override
        public Object parse(StringMap<?> reply) {
            // An upload's data object is parsed into a GJFile; without it the result is null.
            return dataMap(reply) == null ? null : URLRequestParser.sharedInstance.parseFileInfo(dataMap(reply));
        }
    };

    public void getUserInfo(URLRequestCallback callback) {
        get(callback, url("me", "accessToken", accessToken), new ReplyParser() {
            @Override
            public Object parse(StringMap<?> reply) {
                // The callback gets a User built from the data object; nothing is stored in user,
                // so a caller must call setUser.
                return dataMap(reply) == null ? null : URLRequestParser.sharedInstance.parseUserInfo(dataMap(reply));
            }
        }).start();
    }

    public void requestLogout(URLRequestCallback callback) {
        // The token goes as a form field, not in the url, and the reply reaches the callback
        // unparsed.
        post(callback, url("logout"), null).addField("accessToken", accessToken).start();
    }

    /** Answers the card with its details and company, through the jumpsite manager that fills it. */
    public void getMyMembershipCardDetails(URLRequestCallback callback, MembershipCard card) {
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.getMyMembershipCardDetails(callback, card);
    }

    /**
     * Uses its own accessToken argument, which shadows the stored one; e.g. groupId 7 gives
     * "groups/7/feeds?accessToken=…".
     */
    public void getLatestGroupFeeds(URLRequestCallback callback, String groupId, String accessToken) {
        get(callback, url("groups/" + groupId + "/feeds", "accessToken", accessToken), POSTS).start();
    }

    /** The page of posts older than the one with pageId. */
    public void getPreviousGroupFeeds(URLRequestCallback callback, String groupId, String pageId) {
        get(callback, url("groups/" + groupId + "/feeds", "accessToken", accessToken, "pageId", pageId), POSTS).start();
    }

    public void uploadAttachment(URLRequestCallback callback, final String path, String accessToken) {
        final File file = new File(path);
        // The name query is the path's last segment, e.g. "/sdcard/a.jpg" sends name=a.jpg, and
        // the body is the raw file bytes.
        URLRequest request = new URLRequest(callback, null, url("files", "accessToken", accessToken, "name", file.getName())) {
            {
                // Set in an instance initializer so it applies before start(); failures of this
                // request report UPLOAD_ERROR.
                failureStatus = URLRequestStatus.UPLOAD_ERROR;
            }

            @Override
            protected byte[] getBody() throws IOException {
                // Reads the whole file into one array sized by file.length() cast to int;
                // readFully fills it exactly or throws EOFException, and the stream is closed
                // either way.
                byte[] body = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(body);
                } finally {
                    in.close();
                }
                return body;
            }

            @Override
            protected String getContentType() {
                return "application/octet-stream";
            }

            @Override
            protected Object doInBackground(Void... params) {
                // The FILE parser turns the reply into a GJFile, or null.
                return parse(super.doInBackground(), FILE);
            }
        };
        request.start();
    }

    public void uploadFile(URLRequestCallback callback, String path) {
        uploadAttachment(callback, path, accessToken);
    }

    /**
     * Posts message to each group. attachments are the uploaded files' URL-encoded JSON. The
     * callback receives the reply as it came.
     */
    public void sendPost(URLRequestCallback callback, String message, ArrayList<String> groupIds,
                         ArrayList<String> attachments, String accessToken) {
        FormDataURLRequest request = post(callback, url("posts"), null);
        request.addField("accessToken", accessToken).addField("message", message);
        // groupIds must be non-null; each id is sent as a repeated groupIds field, so two groups
        // give two fields.
        for (String groupId : groupIds) request.addField("groupIds", groupId);
        if (attachments != null) {
            for (String attachment : attachments) request.addField("attachments", attachment);
        }
        request.start();
    }

    public void getAllCommentsOfPost(URLRequestCallback callback, String postId) {
        get(callback, url("posts/" + postId + "/comments", "accessToken", accessToken), new ReplyParser() {
            @Override
            public Object parse(StringMap<?> reply) {
                // Non-object entries are skipped; a data value that is not an array gives null.
                Object data = reply.get("data");
                if (data == null || data.getClass() != ArrayList.class) return null;
                ArrayList<Comment> comments = new ArrayList<Comment>();
                for (Object item : (ArrayList<?>) data) {
                    if (asMap(item) != null) comments.add(URLRequestParser.sharedInstance.parseCommentInfo(asMap(item)));
                }
                return comments;
            }
        }).start();
    }

    /** The post with all its comments. */
    public void getPostDetails(URLRequestCallback callback, String postId, String groupId, String accessToken) {
        get(callback, url("posts/" + postId, "groupId", groupId, "accessToken", accessToken), new ReplyParser() {
            @Override
            public Object parse(StringMap<?> reply) {
                // The post comes with the comments embedded in its reply, parsed by parsePostInfo.
                if (dataMap(reply) == null) return null;
                Post post = new Post();
                URLRequestParser.sharedInstance.parsePostInfo(dataMap(reply), post);
                return post;
            }
        }).start();
    }

    public void sendComment(URLRequestCallback callback, String postId, String message,
                            ArrayList<String> attachments, String accessToken) {
        FormDataURLRequest request = post(callback, url("posts/" + postId + "/comments"), new ReplyParser() {
            @Override
            public Object parse(StringMap<?> reply) {
                return dataMap(reply) == null ? null : URLRequestParser.sharedInstance.parseCommentInfo(dataMap(reply));
            }
        });
        request.addField("accessToken", accessToken).addField("message", message);
        // attachments must be non-null here, unlike in sendPost; pass an empty list when there are
        // none.
        for (String attachment : attachments) request.addField("attachments", attachment);
        request.start();
    }

    /** Likes the post, or unlikes it when the user already does; answers whether it is liked now. */
    public void toggleLikeUnlikePost(URLRequestCallback callback, String postId) {
        post(callback, url("posts/" + postId + "/like"), new ReplyParser() {
            @Override
            public Object parse(StringMap<?> reply) {
                // Answers the liked value as Gson decoded it, a Boolean for a JSON true or false,
                // or null without a data object.
                return dataMap(reply) == null ? null : dataMap(reply).get("liked");
            }
        }).addField("accessToken", accessToken).start();
    }
}

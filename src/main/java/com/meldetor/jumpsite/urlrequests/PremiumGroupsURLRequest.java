/*
 * Fetches the premium groups list in the background and turns the JSON reply into Group objects.
 * doInBackground checks that AppNetworkManager holds an access token, runs the superclass request,
 * parses the response text with Gson into generic maps and lists, and passes the result to
 * setGroupsArrayList. setGroupsArrayList walks the list at data.jlist, fills each Group through
 * URLRequestParser, and then sets its role and member type from the entry's own fields. A missing
 * token, an empty response or a response of the wrong shape produces null instead of a list.
 */
package com.meldetor.jumpsite.urlrequests;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;

public class PremiumGroupsURLRequest extends URLRequest {

    public PremiumGroupsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
        super(callback, networkCallback, url);
    }

    @Override
    protected Object doInBackground(Void... params) {
        ArrayList<Group> groupsList = null;
        String accessToken = AppNetworkManager.INSTANCE.getAccessToken();
        // Without a non-empty access token the network request is never sent and null is returned.
        if((accessToken != null) && (!TextUtils.isEmpty(accessToken))) {
            String responseString = (String) super.doInBackground();
            if((responseString != null) && (!TextUtils.isEmpty(responseString))) {
                Gson gson = new Gson();
                // Parsing into Object.class makes Gson build StringMap instances for JSON objects
                // and ArrayList instances for JSON arrays, which is why the code below tests for
                // those exact classes.
                Object object = gson.fromJson(responseString, Object.class);
                groupsList = setGroupsArrayList(object);
            }
        }
        return groupsList;
    }

    /**
     * Public and static, so it can parse any response already decoded this way. It expects the
     * shape {"data": {"jlist": [ {...}, ... ]}} and returns null if any level is missing, of
     * another type or empty. Entries that are null, not objects or empty are skipped, so the list
     * can be shorter than jlist. For example, a jlist of three entries where one is null gives a
     * list of two Groups.
     */
    public static ArrayList<Group> setGroupsArrayList(Object responseObject) {
        ArrayList<Group> groupsList = null;
        if((responseObject != null) && (responseObject.getClass() == StringMap.class)) {
            StringMap<?> responseMap = (StringMap<?>) responseObject;
            if((responseMap.size() > 0) && (responseMap.get("data") != null) && (responseMap.get("data").getClass() == StringMap.class)) {
                StringMap<?> dataMap = (StringMap<?>) responseMap.get("data");

                if((dataMap.size() > 0) && (dataMap.get("jlist") != null) && (dataMap.get("jlist").getClass() == ArrayList.class)) {
                    ArrayList<?> groupsArray = (ArrayList<?>) dataMap.get("jlist");
                    if(groupsArray.size() > 0) {

                        // Sized to jlist as an upper bound, since skipped entries are never added.
                        groupsList = new ArrayList<Group>(groupsArray.size());
                        for(Object groupObject : groupsArray) {
                            if((groupObject != null) && (groupObject.getClass() == StringMap.class)) {
                                StringMap<?> groupMap = (StringMap<?>) groupObject;
                                if((groupMap != null) && (groupMap.size() > 0)) {
                                    Group group = new Group();
                                    URLRequestParser.sharedInstance.parseGroupInfo(groupMap, group);
                                    // The group is added before its role and status are set; the
                                    // later setters change the same object, so the list still sees
                                    // those values.
                                    groupsList.add(group);

                                    if(groupMap.containsKey("userType")) {
                                        Object userType = groupMap.get("userType");
                                        if((userType != null) && (userType.getClass() == String.class)) {
                                            // valueOf needs the exact, case-sensitive constant
                                            // name; any other value leaves the role unset.
                                            try {
                                                group.setRole(Jumper.JumperRole.valueOf((String) userType));
                                            } catch (IllegalArgumentException e) {
                                            }
                                        }
                                    }

                                    if(groupMap.containsKey("status")) {
                                        Object memberType = groupMap.get("status");
                                        if((memberType != null) && (memberType.getClass() == String.class)) {
                                            // Only a String status is stored, and it is kept as
                                            // the raw text; any other JSON type leaves the member
                                            // type unset.
                                            group.setMemberType((String) memberType);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return groupsList;
    }

}

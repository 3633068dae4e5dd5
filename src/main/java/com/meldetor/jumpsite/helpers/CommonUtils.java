/*
 * Loads saved app state back from the app's preferences. Users, companies, cards and default
 * groups are stored as JSON strings and rebuilt with Gson, while the access token and notification
 * flag are read as plain values. Each getter opens the preferences file, reads one caller-chosen
 * key and falls back to a default when the key is absent. The getters share no state, so they can
 * be called in any order.
 */
package com.meldetor.jumpsite.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.jumpsite.models.PremiumCompany;

/**
 * Reads from the app's private "com.meldetor.jumpsite" preferences file. Every getter tolerates a
 * null context and returns its default.
 */
public enum CommonUtils {
    INSTANCE;

    public User getUserInfoFromSharedPreferences(final Context context, String key) {
        User user = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.meldetor.jumpsite", Context.MODE_PRIVATE);
            // The empty-string default stands for an absent key, which the length check below
            // turns into a null result.
            String jsonUserInfo = prefs.getString(key, "");

            if (jsonUserInfo != null && jsonUserInfo.length() > 0) {
                Gson gson = new Gson();
                // Gson rebuilds the User from the stored JSON; a malformed value makes fromJson
                // throw instead of returning null.
                user = gson.fromJson(jsonUserInfo, User.class);
            }
        }

        return user;
    }

    public PremiumCompany getCompanyInfoFromSharedPreferences(final Context context, String companyId) {
        PremiumCompany company = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.meldetor.jumpsite", Context.MODE_PRIVATE);
            String jsonCompanyInfo = prefs.getString(companyId, "");

            if (jsonCompanyInfo != null && jsonCompanyInfo.length() > 0) {
                Gson gson = new Gson();
                company = gson.fromJson(jsonCompanyInfo, PremiumCompany.class);


            }
        }

        return company;
    }

    /**
     * Returns the raw string, or "" instead of null when the key or context is missing, so callers
     * test for emptiness.
     */
    public String getAccessTokenFromSharedPreferences(final Context context, String companyId) {
        String accessToken = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.meldetor.jumpsite", Context.MODE_PRIVATE);
            accessToken = prefs.getString(companyId, "");
        }

        return accessToken;
    }

    /**
     * Notifications count as enabled unless false has been stored under the key.
     */
    public boolean isNotificationEnabledFromSharedPreferences(final Context context, String key) {
        boolean notification = true;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.meldetor.jumpsite", Context.MODE_PRIVATE);
            notification = prefs.getBoolean(key, true);
        }
        return notification;
    }

    public MembershipCard getCardInfoFromSharedPreferences(final Context context, String key) {
        MembershipCard card = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.meldetor.jumpsite", Context.MODE_PRIVATE);
            String jsonUserInfo = prefs.getString(key, "");

            if (jsonUserInfo != null && jsonUserInfo.length() > 0) {
                Gson gson = new Gson();
                card = gson.fromJson(jsonUserInfo, MembershipCard.class);
            }
        }

        return card;
    }

    /**
     * Returns null for a missing key, unlike parseDefaultGroupInfo, which returns an empty Group.
     */
    public Group getDefaultGroupFromSharedPreferences(final Context context, String key) {
        Group group = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.meldetor.jumpsite", Context.MODE_PRIVATE);
            String jsonGroupInfo = prefs.getString(key, "");

            if (jsonGroupInfo != null && jsonGroupInfo.length() > 0) {
                Gson gson = new Gson();
                group = gson.fromJson(jsonGroupInfo, Group.class);


            }
        }
        return group;
    }

}

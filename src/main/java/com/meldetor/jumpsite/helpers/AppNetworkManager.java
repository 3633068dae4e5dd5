/*
 * Holds one process-wide session in an enum singleton and builds the premium requests on top of
 * the shared groupjump network manager, whose post and get calls return a request that takes
 * fields and is then started. Every request except log-in and registration puts the stored
 * accessToken into its URL, read when the request is built, so a token set after log-in is used by
 * every later call. Results reach the caller only through the given URLRequestCallback. The
 * card-details call chains two requests and reports to its caller once, at the end.
 */
package com.meldetor.jumpsite.helpers;

import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.ReplyParser;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.models.PremiumCompany;
import com.meldetor.jumpsite.urlrequests.PremiumGroupsURLRequest;
import com.meldetor.jumpsite.urlrequests.PremiumInfoRequest;

/**
 * Holds the session (token, user, card, default group, notification flag) and sends the premium
 * requests: log-in, registration, card, default group, home feeds and groups.
 */
public enum AppNetworkManager {
    INSTANCE;

    /**
     * Session fields are shared by every caller of INSTANCE; the test base class sets them back to
     * null before each test.
     */
    private String accessToken;
    private User user;
    private MembershipCard card;
    private Group group;
    /**
     * Defaults to false, so AppGCMServerUtilities registers nothing for push until this is set.
     */
    private boolean notificationEnabled;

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

    public MembershipCard getCard() {
        return card;
    }

    public void setCard(MembershipCard card) {
        this.card = card;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    /**
     * One static parser serves both log-in and registration, since both replies are parsed into a
     * MemberResultInfo.
     */
    private static final ReplyParser MEMBER_RESULT = new ReplyParser() {
        @Override
        public Object parse(StringMap<?> reply) {
            return AppURLRequestParser.INSTANCE.parseMemberResultInfo(reply);
        }
    };

    /** Answers a MemberResultInfo with the token, card and company. */
    public void requestLoginInPremium(URLRequestCallback callback, String email, String password) {
        // Log-in sends the credentials as form fields and carries no token, so it works before the
        // session has one.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.post(callback,
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("premium/login"), MEMBER_RESULT)
                .addField("email", email).addField("password", password).start();
    }

    /** Answers a MemberResultInfo with the new card and the company, whose auto-add tells what follows. */
    public void requestRegistrationInPremium(URLRequestCallback callback, String firstName, String lastName,
                                             String userName, String email, String password, String premiumId) {
        // The premiumId comes from the caller rather than from AppAtlas, so registration can
        // target any company.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.post(callback,
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("premium/register"), MEMBER_RESULT)
                .addField("firstName", firstName).addField("lastName", lastName).addField("userName", userName)
                .addField("email", email).addField("password", password).addField("premiumId", premiumId).start();
    }

    /**
     * Fills card in place with its details and jumper, then gives it the PremiumCompany that
     * PremiumInfoRequest fetches, and answers the card.
     */
    public void getMyMembershipCardDetails(final URLRequestCallback callback, final MembershipCard card) {
        // First stage: receives the card reply's data map, fills the card, then starts the company
        // request.
        URLRequestCallback companyStep = new URLRequestCallback() {
            @Override
            public void onRequestStart(Object info, String message, URLRequest request) {
                callback.onRequestStart(info, message, request);
            }

            @Override
            public void onRequestSuccess(Object details, String message) {
                StringMap<?> info = (StringMap<?>) details;
                // With no data in the reply the card keeps its current fields, and the company
                // request still runs with a null premiumId field.
                if (info != null) {
                    card.setMembershipNumber((String) info.get("card-number"));
                    card.setSubtitle((String) info.get("subtitle"));
                    card.setMobileNumber1((String) info.get("mobile1"));
                    card.setMobileNumber2((String) info.get("mobile2"));
                    card.setWebsite((String) info.get("website"));
                    // The nested "jumper" map is parsed by the shared groupjump parser, not by
                    // this app's parser.
                    card.setJumper(URLRequestParser.sharedInstance.parseJumperInfo((StringMap<?>) info.get("jumper")));
                }
                // Second stage. Its onRequestStart is empty, so the caller sees only the start of
                // the card request and one final success or failure.
                URLRequestCallback answer = new URLRequestCallback() {
                    @Override
                    public void onRequestStart(Object info, String message, URLRequest request) {
                    }

                    @Override
                    public void onRequestSuccess(Object company, String message) {
                        // A null company leaves the card's previous company in place; the caller
                        // still gets the same card instance it passed in.
                        if (company != null) card.setCompany((PremiumCompany) company);
                        callback.onRequestSuccess(card, message);
                    }

                    @Override
                    public void onRequestFailure(Object info, String message) {
                        callback.onRequestFailure(info, message);
                    }
                };
                // The premiumId is taken from the card reply, so the company fetched is the one
                // the card belongs to.
                new PremiumInfoRequest(answer, null,
                        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("premium/info"))
                        .addField("premiumId", info == null ? null : (String) info.get("premiumId")).start();
            }

            @Override
            public void onRequestFailure(Object info, String message) {
                callback.onRequestFailure(info, message);
            }
        };
        // The reply is reduced to its data map here, which is why companyStep can cast its details
        // to StringMap.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.get(companyStep,
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("cards/" + card.getId(), "accessToken", accessToken),
                new ReplyParser() {
                    @Override
                    public Object parse(StringMap<?> reply) {
                        return com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.dataMap(reply);
                    }
                }).start();
    }

    /** Answers the default group of the card's company. */
    public void getDefaultGroup(URLRequestCallback callback, String cardId) {
        // The reply is turned into a group by parseDefaultGroupInfo before the callback sees it.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.get(callback,
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("cards/" + cardId + "/jumpsite", "accessToken", accessToken),
                new ReplyParser() {
                    @Override
                    public Object parse(StringMap<?> reply) {
                        return AppURLRequestParser.INSTANCE.parseDefaultGroupInfo(reply, null);
                    }
                }).start();
    }

    /** Answers the newest page of the premium home feed. */
    public void getHomeFeedsInPremium(URLRequestCallback callback, String premiumId) {
        // Passes a null pageId, so the newest page and the older pages share one request path.
        getPreviousHomeFeedsInPremium(callback, premiumId, null);
    }

    /** Answers the page of home posts older than the one with pageId. */
    public void getPreviousHomeFeedsInPremium(URLRequestCallback callback, String premiumId, String pageId) {
        // Reuses the groupjump POSTS parser, so callers receive the same post objects that group
        // feeds produce.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.get(callback,
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("premium/" + premiumId + "/feeds", "accessToken", accessToken, "pageId", pageId),
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.POSTS).start();
    }

    /** Answers the premium company's groups with the user's role and status in each. */
    public void getPremiumGroups(URLRequestCallback callback, String premiumId) {
        // PremiumGroupsURLRequest parses its own reply, so no ReplyParser is given here.
        new PremiumGroupsURLRequest(callback, null,
                com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.url("premium/" + premiumId + "/groups", "accessToken", accessToken)).start();
    }
}

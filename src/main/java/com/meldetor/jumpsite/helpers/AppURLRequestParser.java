/*
 * Turns maps decoded from a JSON response into app models: a PremiumCompany, a MembershipCard, a
 * Jumper and a Group. parseMemberResultInfo is the entry point that ties them together. It reads
 * the company, card and jumper sub-maps and calls the other parsers through the shared INSTANCE.
 * Most scalar fields are copied only when the key holds a value of the expected class, so an
 * absent or mistyped key leaves that model field unset instead of failing. The enum holds no
 * state, so its methods can be called in any order.
 */
package com.meldetor.jumpsite.helpers;

import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.jumpsite.models.MemberResultInfo;
import com.meldetor.jumpsite.models.PremiumCompany;

import java.util.ArrayList;

/**
 * Single-element enum used as a stateless singleton; callers reach every parser through INSTANCE.
 */
public enum AppURLRequestParser {
    INSTANCE;

    /**
     * Builds a company from flat string keys, where "location" feeds the address and "jumpsiteId"
     * the default jumpsite id; it never returns null.
     */
    public PremiumCompany parseCompanyInfo(StringMap<?> info) {
        PremiumCompany company = new PremiumCompany();
        Object value = info.get("id");
        // The exact String class check skips null values and non-strings such as numbers or nested
        // maps, leaving the field at its default.
        if (value != null&& value.getClass() == String.class) {
            company.setId((String)value);
        }
        value = info.get("name");
        if (value != null&& value.getClass() == String.class) {
            company.setName((String)value);
        }
        value = info.get("description");
        if (value != null&& value.getClass() == String.class) {
            company.setDescription((String)value);
        }
        value = info.get("location");
        if (value != null&& value.getClass() == String.class) {
            company.setAddress((String)value);
        }
        value = info.get("jumpsiteId");
        if (value != null&& value.getClass() == String.class) {
            company.setDefaultJumpsiteId((String)value);
        }
        value = info.get("contact");
        if (value != null&& value.getClass() == String.class) {
            company.setContact((String)value);
        }
        value = info.get("status");
        if (value != null&& value.getClass() == String.class) {
            String companyStatus = (String)value;
            // INACTIVE is set first so any unrecognised string ends up inactive; matching is
            // case-sensitive, so "Active" yields INACTIVE. When the key is missing the status
            // stays null.
            company.setStatus(PremiumCompany.PremiumCompanyStatus.INACTIVE);
            if (companyStatus.equals("active")) {
                company.setStatus(PremiumCompany.PremiumCompanyStatus.ACTIVE);
            } else if (companyStatus.equals("pending")) {
                company.setStatus(PremiumCompany.PremiumCompanyStatus.PENDING);
            }
        }

        value = info.get("auto-add");
        if (value != null&& value.getClass() == String.class) {
            String companyAutoAdd = (String)value;
            // Only the exact string "yes" enables auto-add; "true" or "Yes" both give false.
            company.setAutoAdd(false);
            if (companyAutoAdd.equals("yes")) {
                company.setAutoAdd(true);
            }
        }
        value = info.get("background");
        if (value != null&& value.getClass() == String.class) {
            company.setBackground((String)value);
        }

        return company;
    }

    /**
     * Returns a card only when both "id" and "card-number" are strings, otherwise null, which
     * parseMemberResultInfo treats as having no membership.
     */
    public MembershipCard parseCardInfo(StringMap<?> info) {
        Object value = info.get("id");
        MembershipCard card = null;
        if (value != null && value.getClass() == String.class) {
            Object cardNumber = info.get("card-number");
            if (cardNumber != null&& cardNumber.getClass() == String.class) {
                card = new MembershipCard();
                card.setId((String)value);
                card.setMembershipNumber((String)cardNumber);
            }
        }
        return card;
    }

    /**
     * The access token is taken on its own, while card and company are set together only when the
     * company map is non-empty and a valid card parses. For example, a response with a token and
     * premium data but no card yields a result holding only the token.
     */
    public MemberResultInfo parseMemberResultInfo(StringMap<?> info) {
        MemberResultInfo memberResultInfo = new MemberResultInfo();
        String accessToken = (String)info.get("accessToken");
        if (accessToken != null&& accessToken.getClass() == String.class) {
            memberResultInfo.setAccessToken(accessToken);
        }
        Object value = info.get("premium");
        // Premium info may also come under "result" instead of "premium".
        if (value == null) {
            value = info.get("result");
        }

        if (value != null&& value.getClass() == StringMap.class) {
            StringMap<?> companyInfo = (StringMap<?>)value;
            // An empty company map counts as no company, so card and company both stay null.
            if (companyInfo.size() > 0) {
                PremiumCompany company = AppURLRequestParser.INSTANCE.parseCompanyInfo(companyInfo);
                if (company != null) {
                    Object cardValue = info.get("card");
                    Object jumperValue = info.get("jumper");

                    if (cardValue != null&& cardValue.getClass() == StringMap.class) {
                        StringMap<?> cardInfo = (StringMap<?>)cardValue;
                        StringMap<?> jumperInfo = (StringMap<?>)jumperValue;
                        if (cardInfo.size() > 0) {
                            MembershipCard card = AppURLRequestParser.INSTANCE.parseCardInfo(cardInfo);
                            // A fresh Jumper is attached even when jumper data is absent;
                            // parseJumperInfo returns early on a null or empty map and leaves it
                            // blank.
                            Jumper jumper = new Jumper();
                            AppURLRequestParser.INSTANCE.parseJumperInfo(jumperInfo, jumper);
                            if (card != null) {
                                card.setJumper(jumper);
                                memberResultInfo.setCard(card);
                                memberResultInfo.setCompany(company);
                            }
                        }
                    }
                }
            }
        }
        return memberResultInfo;
    }

    /**
     * Fills the given jumper in place instead of returning one, and does nothing for a null or
     * empty map or a null jumper.
     */
    public void parseJumperInfo(StringMap<?> info, Jumper jumper) {
        if ((info == null) || (info.size() == 0) || (jumper == null)) {
            return;
        }

        // "id" wins over "jumperId" when both are present.
        if (info.containsKey("id")) {
            jumper.setId((String) info.get("id"));
        } else if (info.containsKey("jumperId")) {
            jumper.setId((String) info.get("jumperId"));
        }

       jumper.setUserName((String)info.get("userName"));
       jumper.setFirstName((String)info.get("firstName"));
       jumper.setMiddleName((String)info.get("middleName"));
       jumper.setLastName((String)info.get("lastName"));
       jumper.setEmail((String)info.get("email"));
       // Built through the getters after the names are set, so it uses the values just read.
       jumper.setFullName(String.format("%s %s", jumper.getFirstName(), jumper.getLastName()));

        if (info.containsKey("avatar")) {
            jumper.setAvatar((String) info.get("avatar"));
        }

        // Runs after the top-level "avatar" key, so a string at images.avatar.link overrides it.
        if (info.containsKey("images")) {
            StringMap<?> images = (StringMap<?>) info.get("images");
            if (images.containsKey("avatar")) {
                StringMap<?> rawAvatar = (StringMap<?>) images.get("avatar");
                if (rawAvatar.containsKey("link")) {
                    Object avatar = rawAvatar.get("link");
                    if (avatar != null  && avatar.getClass() == String.class) {
                        jumper.setAvatar((String)avatar);
                    }
                }
            }
        }

    }

    /**
     * Always builds a new Group from the first entry of premium.jumpsite and sets only the fields
     * whose keys exist; an empty Group comes back when info is null or that path is absent.
     */
    public Group parseDefaultGroupInfo(StringMap<?> info, Group group) {
        Group result = new Group();

        if ((info != null) && (info.containsKey("premium"))) {
            StringMap<?> premium = (StringMap<?>)info.get("premium");
            if (premium.containsKey("jumpsite")) {
                Object rawJumpsite = premium.get("jumpsite");
                if (rawJumpsite.getClass() == ArrayList.class) {
                    ArrayList<?> jumpsites = (ArrayList<?>)rawJumpsite;
                    if (jumpsites.size() > 0) {
                        // Only the first jumpsite in the array is used as the default; later
                        // entries are not read.
                        StringMap<?> defaultJumpsite = (StringMap<?>)jumpsites.get(0);


                        if (defaultJumpsite.containsKey("name")) {
                            result.setName((String)defaultJumpsite.get("name"));
                        }

                        if (defaultJumpsite.containsKey("description")) {
                            result.setDescription((String)defaultJumpsite.get("description"));
                        }

                        if (defaultJumpsite.containsKey("url")) {
                            result.setUrl((String)defaultJumpsite.get("url"));
                        }

                        if (defaultJumpsite.containsKey("accessType")) {
                            String accessType = (String)defaultJumpsite.get("accessType");
                            Boolean isPublic = !accessType.equalsIgnoreCase("private");

                            result.setAccessType(accessType);
                        }

                        if (defaultJumpsite.containsKey("images")) {
                            StringMap<?> images = (StringMap<?>)defaultJumpsite.get("images");

                            if (images.containsKey("avatar")) {
                                StringMap<?> avatarInfo = (StringMap<?>)images.get("avatar");
                                if (avatarInfo.containsKey("link")) {
                                    result.setAvatar((String)avatarInfo.get("link"));
                                }
                            }

                            if (images.containsKey("cover")) {
                                StringMap<?> cover = (StringMap<?>)images.get("cover");
                                if (cover.containsKey("link")) {
                                    result.setCover((String)cover.get("link"));
                                }
                            }

                        }

                    }
                }
            }
        }

        return result;
    }
}

/*
 * Plain data holder for a membership card and its issuing company, with a getter and a setter for
 * each field and no logic. Because it is stored with Gson, the field names, including those of the
 * nested Company, are the keys of the stored JSON. Renaming or retyping a field leaves that field
 * unset, or makes parsing fail, for cards already saved.
 */
package com.meldetor.groupjump.models.cards;

import com.meldetor.groupjump.models.social.groups.Jumper;

/**
 * A member's card: its number, the jumper it belongs to and the company that issued it. Stored in
 * preferences with Gson.
 */
public class MembershipCard {
    private String id;
    private String membershipNumber;
    /**
     * The holder is a Jumper, so a card carries the member's names, email and avatar in the same
     * form that posts and comments use.
     */
    private Jumper jumper;
    private Company company;
    /**
     * These contact and web fields belong to the card itself and not to Company, so two cards from
     * the same company can hold different values.
     */
    private String subtitle;
    private String mobileNumber1;
    private String mobileNumber2;
    private String website;

    /**
     * The issuing company; PremiumCompany adds the premium fields.
     */
    public static class Company {
        private String id;
        private String name;
        private String description;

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
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMembershipNumber() {
        return membershipNumber;
    }

    public void setMembershipNumber(String membershipNumber) {
        this.membershipNumber = membershipNumber;
    }

    public Jumper getJumper() {
        return jumper;
    }

    public void setJumper(Jumper jumper) {
        this.jumper = jumper;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMobileNumber1() {
        return mobileNumber1;
    }

    public void setMobileNumber1(String mobileNumber1) {
        this.mobileNumber1 = mobileNumber1;
    }

    public String getMobileNumber2() {
        return mobileNumber2;
    }

    public void setMobileNumber2(String mobileNumber2) {
        this.mobileNumber2 = mobileNumber2;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}

/*
 * Extends the membership card's company with premium details such as address, contact, status,
 * auto-add flag and background, filled by AppURLRequestParser.parseCompanyInfo or restored from
 * preferences through Gson.
 */
package com.meldetor.jumpsite.models;

import com.meldetor.groupjump.models.cards.MembershipCard;

public class PremiumCompany extends MembershipCard.Company {
    private String address;
    private String contact;
    /**
     * Stays null when the source had no string status, so callers must allow for null besides the
     * three enum values.
     */
    private PremiumCompanyStatus status;
    private String defaultJumpsiteId;
    /**
     * Defaults to false; during parsing only the string "yes" sets it.
     */
    private boolean isAutoAdd;
    private String background;

    /**
     * Parsed from the strings "active" and "pending"; every other string maps to INACTIVE.
     */
    public enum PremiumCompanyStatus {
        INACTIVE,
        PENDING,
        ACTIVE
    }

    public PremiumCompany() {
        super();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public PremiumCompanyStatus getStatus() {
        return status;
    }

    public void setStatus(PremiumCompanyStatus status) {
        this.status = status;
    }

    public String getDefaultJumpsiteId() {
        return defaultJumpsiteId;
    }

    public void setDefaultJumpsiteId(String defaultJumpsiteId) {
        this.defaultJumpsiteId = defaultJumpsiteId;
    }

    public boolean isAutoAdd() {
        return isAutoAdd;
    }

    public void setAutoAdd(boolean isAutoAdd) {
        this.isAutoAdd = isAutoAdd;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}

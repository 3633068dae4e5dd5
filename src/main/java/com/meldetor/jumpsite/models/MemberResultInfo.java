/*
 * Plain holder for a parsed member response: an access token plus a membership card and its
 * company.
 */
package com.meldetor.jumpsite.models;

import com.meldetor.groupjump.models.cards.MembershipCard;

public class MemberResultInfo {
    /**
     * AppURLRequestParser sets card and company together, so both are null when no valid card was
     * found.
     */
    private MembershipCard card;
    private String accessToken;
    private PremiumCompany company;

    public MembershipCard getCard() {
        return card;
    }

    public void setCard(MembershipCard card) {
        this.card = card;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public PremiumCompany getCompany() {
        return company;
    }

    public void setCompany(PremiumCompany company) {
        this.company = company;
    }
}

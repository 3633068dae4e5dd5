/*
 * Calls AppURLRequestParser and PremiumGroupsURLRequest directly on Gson-parsed JSON, with no
 * activity or server, to pin down how loose server replies turn into model objects. json turns a
 * single-quoted literal into Gson's generic StringMap tree, which is then handed to the parsers.
 * Each test feeds one well-formed reply and then malformed or partial ones, to show which fields
 * come back null rather than throwing.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.jumpsite.helpers.AppURLRequestParser;
import com.meldetor.jumpsite.models.MemberResultInfo;
import com.meldetor.jumpsite.models.PremiumCompany;
import com.meldetor.jumpsite.urlrequests.PremiumGroupsURLRequest;

import org.junit.Test;

import java.util.ArrayList;

/** The rules of the reply parsers that log-in, join, home and the groups rest on. */
public class ParserTest {
    private static final AppURLRequestParser PARSER = AppURLRequestParser.INSTANCE;

    private static StringMap<?> json(String text) {
        // Single quotes are swapped for double quotes so that the literals need no escaping; as a
        // result, no value in these tests can contain an apostrophe.
        return (StringMap<?>) new Gson().fromJson(text.replace('\'', '"'), Object.class);
    }

    @Test
    public void companyStatusAndAutoAddMapOnlyExactStrings() {
        // status and auto-add match only exact lowercase strings: "pending" gives PENDING and
        // "yes" gives true. A numeric contact gives a null contact.
        PremiumCompany company = PARSER.parseCompanyInfo(json("{'id':'1','name':'Sky','status':'pending','auto-add':'yes','contact':5}"));
        assertEquals("Sky", company.getName());
        assertEquals(PremiumCompany.PremiumCompanyStatus.PENDING, company.getStatus());
        assertTrue(company.isAutoAdd());
        assertNull(company.getContact());
        company = PARSER.parseCompanyInfo(json("{'status':'Active','auto-add':'Yes'}"));
        // "Active" with a capital letter falls to INACTIVE, and "Yes" gives false.
        assertEquals(PremiumCompany.PremiumCompanyStatus.INACTIVE, company.getStatus());
        assertFalse(company.isAutoAdd());
        // With no status key at all the status is null, not INACTIVE.
        assertNull(PARSER.parseCompanyInfo(json("{}")).getStatus());
    }

    @Test
    public void aMemberResultHasCardAndCompanyTogetherOrNeither() {
        // The token comes from accessToken, the company from result and the card from card. The
        // jumper's first and last names are joined with a space, giving "Ann Lee".
        MemberResultInfo result = PARSER.parseMemberResultInfo(json(
                "{'accessToken':'t','result':{'name':'Sky'},'card':{'id':'9','card-number':'SJ-9'},'jumper':{'id':'3','firstName':'Ann','lastName':'Lee'}}"));
        assertEquals("t", result.getAccessToken());
        assertEquals("SJ-9", result.getCard().getMembershipNumber());
        assertEquals("Ann Lee", result.getCard().getJumper().getFullName());
        assertEquals("Sky", result.getCompany().getName());

        // A card without card-number drops both card and company, even though premium is present,
        // and a missing accessToken gives a null token.
        result = PARSER.parseMemberResultInfo(json("{'premium':{'name':'Sky'},'card':{'id':'9'}}"));
        assertNull(result.getCard());
        assertNull(result.getCompany());
        assertNull(result.getAccessToken());

        // With card-number but no jumper key, the card still gets a Jumper whose id is null.
        result = PARSER.parseMemberResultInfo(json("{'premium':{'name':'Sky'},'card':{'id':'9','card-number':'SJ-9'}}"));
        assertNotNull(result.getCard().getJumper());
        assertNull(result.getCard().getJumper().getId());
    }

    @Test
    public void theDefaultGroupIsTheFirstJumpsite() {
        // Only the first entry of premium.jumpsite is used, and avatar and cover come from
        // images.avatar.link and images.cover.link.
        Group group = PARSER.parseDefaultGroupInfo(json("{'premium':{'jumpsite':[{'name':'A','url':'a','accessType':'private',"
                + "'images':{'avatar':{'link':'av'},'cover':{'link':'cv'}}},{'name':'B'}]}}"), null);
        assertEquals("A", group.getName());
        assertEquals("a", group.getUrl());
        assertEquals("av", group.getAvatar());
        assertEquals("cv", group.getCover());
        // If jumpsite is a single object rather than a list, or the reply is null, the result is a
        // Group with no name instead of null.
        assertNull(PARSER.parseDefaultGroupInfo(json("{'premium':{'jumpsite':{'name':'A'}}}"), null).getName());
        assertNull(PARSER.parseDefaultGroupInfo(null, null).getName());
    }

    @Test
    public void theGroupsListCarriesRoleAndStatus() {
        // Each map in jlist becomes a Group and the nested empty list is skipped, so three entries
        // give two groups.
        ArrayList<Group> groups = PremiumGroupsURLRequest.setGroupsArrayList(new Gson().fromJson(
                "{'data':{'jlist':[{'id':'1','name':'A','restriction':'MEMBERS_CAN_VIEW_ONLY','userType':'owner','status':'member'},{'id':'2','name':'B','userType':'Moderator','status':'none'},[]]}}"
                        .replace('\'', '"'), Object.class));
        assertEquals(2, groups.size());
        assertSame(Jumper.JumperRole.owner, groups.get(0).getRole());
        assertEquals("member", groups.get(0).getMemberType());
        assertSame(Group.GroupRestriction.MEMBERS_CAN_VIEW_ONLY, groups.get(0).getRestriction());
        // "owner" maps to JumperRole.owner, but "Moderator" gives a null role; status becomes the
        // member type in both cases.
        assertNull(groups.get(1).getRole());
        assertEquals("none", groups.get(1).getMemberType());
        // An empty jlist, or a reply that is a list instead of a map, yields null rather than an
        // empty list.
        assertNull(PremiumGroupsURLRequest.setGroupsArrayList(new Gson().fromJson("{\"data\":{\"jlist\":[]}}", Object.class)));
        assertNull(PremiumGroupsURLRequest.setGroupsArrayList(new ArrayList<Object>()));
    }
}

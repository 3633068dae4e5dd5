/*
 * Sends a form-data request for premium company details and turns the JSON reply into a
 * PremiumCompany. doInBackground gets the response text from the FormDataURLRequest superclass,
 * prints it, parses it with Gson and passes a non-empty "data" object to AppURLRequestParser. A
 * null response, a reply that is not a JSON object, or a missing or empty data object gives null.
 */
package com.meldetor.jumpsite.urlrequests;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppURLRequestParser;
import com.meldetor.jumpsite.models.PremiumCompany;

public class PremiumInfoRequest extends FormDataURLRequest {

    public PremiumInfoRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
        super(callback, networkCallback, url);
    }

    @Override
    protected Object doInBackground(Void... params) {
        PremiumCompany companyInfo = null;
        String responseString = (String) super.doInBackground();
        // Unlike the groups request, no access-token check is made here.
        if(responseString != null) {

            System.out.println(responseString);

            Gson gson = new Gson();
            Object object = gson.fromJson(responseString, Object.class);
            if((object != null) && (object.getClass() == StringMap.class)) {
                StringMap<?> responseMap = (StringMap<?>) object;

                Object dataObject = responseMap.get("data");

                if((responseMap.size() > 0) && (dataObject != null) && (dataObject.getClass() == StringMap.class)) {
                    StringMap<?> dataMap = (StringMap<?>) dataObject;
                    if(dataMap.size() > 0) {
                        // The company is built entirely by parseCompanyInfo; this method only
                        // checks the outer structure first.
                        companyInfo = AppURLRequestParser.INSTANCE.parseCompanyInfo(dataMap);
                    }
                }
            }

        }
        return companyInfo;
    }
}

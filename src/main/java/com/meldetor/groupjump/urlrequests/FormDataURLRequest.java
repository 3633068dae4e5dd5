/*
 * Builds an application/x-www-form-urlencoded body one field at a time and gives it to URLRequest
 * as the POST body. Because getBody never returns null here, this request is always sent as a
 * POST, even with no fields.
 */
package com.meldetor.groupjump.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A URLRequest that posts form fields. A name may be added more than once for a list.
 */
public class FormDataURLRequest extends URLRequest {
    private final StringBuilder form = new StringBuilder();

    public FormDataURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
        super(callback, networkCallback, url);
    }

    public FormDataURLRequest addField(String name, String value) {
        // A null value drops the whole field, while an empty string is still sent as "name=".
        if (value == null) return this;
        try {
            if (form.length() > 0) form.append('&');
            // Both parts are URL-encoded; for example, addField("a", "x y") followed by
            // addField("a", "z") gives "a=x+y&a=z".
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    protected byte[] getBody() {
        try {
            return form.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Shadows WebView so that postUrl records its URL and body as text instead of loading them,
 * letting tests compare the exact form the app posts.
 */
package com.net.netlunchmobile;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** Robolectric's WebView shadow, which also keeps what postUrl was given. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public String postedUrl;
    public String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // The body is decoded as UTF-8.
        postedData = new String(postData, StandardCharsets.UTF_8);
    }
}

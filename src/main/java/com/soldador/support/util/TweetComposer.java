/*
 * Builds and starts an Intent that shares text and an optional link as a tweet. show first asks
 * the package manager for activities that accept a plain-text ACTION_SEND, and pins the intent to
 * the first whose package starts with the Twitter package name. If none matches, it opens the web
 * tweet URL with the text and link as encoded query parameters. The builder only holds text and
 * URL until show is called.
 */
package com.soldador.support.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shares a tweet the plain Android way: a text share aimed at the Twitter app when it is
 * installed, otherwise the tweet web page in a browser.
 */
public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=%s&url=%s";

    public static class Builder {

        private final Activity mActivity;
        private String mText;
        private URL mUrl;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            Intent intent = createTwitterIntent();
            if (intent == null) {
                intent = createWebIntent();
            }
            mActivity.startActivity(intent);
        }

        private Intent createTwitterIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getTweetText());
            for (ResolveInfo info : mActivity.getPackageManager().queryIntentActivities(intent, 0)) {
                // startsWith, not equals, so any package whose name begins with this prefix
                // matches; the first one in query order wins.
                if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    // Naming the class makes the intent explicit, so the share goes straight to
                    // that activity with no chooser.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            // Null tells show to fall back to the web intent.
            return null;
        }

        private Intent createWebIntent() {
            // Unlike getTweetText, text and link go in separate parameters here. A missing part
            // becomes an empty value, so text alone ends the URL with an empty url parameter.
            String url = String.format(WEB_INTENT_URL, urlEncode(mText), urlEncode(mUrl != null ? mUrl.toString() : null));
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        /**
         * The text and the link, joined by a space.
         */
        private String getTweetText() {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(mText)) {
                builder.append(mText);
            }
            if (mUrl != null) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(mUrl.toString());
            }
            return builder.toString();
        }

        private static String urlEncode(String value) {
            // Null becomes an empty string so the formatted URL never contains the word null.
            if (value == null) {
                return "";
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch is not reached in practice.
                throw new IllegalStateException(e);
            }
        }
    }
}

package com.soldador.uri;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.soldador.global.stpo.Ton;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.log.StLog;

import java.util.List;
import java.util.Locale;

public class StURI {

    private static final String SCHEMA_SOLDADOR = "soldador://";
    private static final String SCHEMA_HTTPS = "https://";
    private static final String SCHEMA_HTTP = "http://";

    private static UriActions soldadorActions;

    public static void setSoldadorActions(UriActions actions) {
        soldadorActions = actions;
    }

    public static boolean executeURI(String uri) {
        try {
            String uriAsLower = uri.toLowerCase(Locale.US);
            if (uriAsLower.startsWith(SCHEMA_SOLDADOR)) {
                executeSoldadorURI(uri, uriAsLower);
            } else if (uriAsLower.startsWith(SCHEMA_HTTPS)) {
                executeHTTP(uri);
            } else if (uriAsLower.startsWith(SCHEMA_HTTP)) {
                executeHTTP(uri);
            } else  {
                unknownURI(uri);
            }
            // True only means no exception escaped: an unknown scheme is logged and still returns
            // true. A null uri or unset actions end in the catch and return false.
            return true;
        } catch (Exception e) {
            StLog.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    private static void executeSoldadorURI(String uri, String uriAsLower) {
        if (!soldadorActions.execActionForURI(uriAsLower)) {
            unknownURI(uri);
        }
    }

    private static void executeHTTP(String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(android.net.Uri.parse(uri));
        // The URL opens only if queryIntentActivities finds at least one handler; otherwise the
        // user sees an alert quoting the URL.
        if (checkIfIntentIsSupported(browserIntent)) {
            AppActivity.get().startActivity(browserIntent);
        } else {
            Ton.get().displayAlert("You have no app installed to handle the URL:\n" + uri);
        }
    }

    private static boolean checkIfIntentIsSupported(Intent intent) {
        final PackageManager packageManager = AppActivity.get().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    public static void unknownURI(String uri, Throwable t) {
        UnknownUriException e;
        if (t != null) {
            e = new UnknownUriException(uri, t);
        } else {
            e = new UnknownUriException(uri);
        }
        StLog.logException(e);
        e.printStackTrace();
    }

    public static void unknownURI(String uri) {
        unknownURI(uri, null);
    }
}

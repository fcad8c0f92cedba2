/*
 * Small helpers: a connectivity check that needs a Context, an encoder for one URL component, and
 * a recursive file delete.
 */
package com.zebra.recipes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtils {

    private Context context;

    public CommonUtils(Context context) {
	this.context = context;
    }

    public boolean isOnline() {
	ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	// No active network counts as offline.
	return netInfo != null && netInfo.isConnected();
    }

    // encodes one path segment or query value: a space becomes %20
    public static String encode(String s) {
	try {
	    // URLEncoder writes spaces as +, so they become %20; e.g. "ice cream" gives ice%20cream.
	    // If encoding fails, the input is returned unchanged.
	    return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	} catch (UnsupportedEncodingException e) {
	    return s;
	}
    }

    public static void deleteRecursive(File fileOrDirectory) {
	// Children are deleted first because a directory must be empty before delete can remove it.
	if (fileOrDirectory.isDirectory()) {
	    for (File child : fileOrDirectory.listFiles()) {
		deleteRecursive(child);
	    }
	}
	fileOrDirectory.delete();
    }
}

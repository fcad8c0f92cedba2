/*
 * Builds an HTML email that recommends the app, using the app name from resources and the
 * marketing download link, and passes it to a share chooser.
 */
package com.zebra.recipes.mail;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.zebra.recipes.R;
import com.zebra.recipes.marketing.MarketingCommon;

public class AppShareMail {

	String mAppName;
	Context mContext;

	public AppShareMail(Context context) {
		mContext = context;
	}

	public void share() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/html");
		// Left empty so the user enters the recipients in the mail app.
		String[] receiver = new String[] { };
		email.putExtra(Intent.EXTRA_EMAIL, receiver);

		mAppName = mContext.getString(R.string.app_name);
		String subject = "I Thought You'd Like This App Too - " + mAppName;
		String content_text = "Check out this great Android app I found."
				+ "<br/>"
				+ "You can search thousands of recipes in " + mAppName + " app - from 50 countries and languages"
				+ " - easily download categories and add favorites - and take them with you wherever you go"
				+ ", so you're never stuck without dinner ideas" + "<br/><br/>"+MarketingCommon.DOWNLOAD_APP_LINK;
		// The body is converted from HTML to styled text, so the br tags become line breaks.
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml("<html>" + content_text + "</html>"));

		// The chooser lets the user pick any app that handles ACTION_SEND for this type.
		mContext.startActivity(Intent.createChooser(email, "Send mail..."));
	}
}

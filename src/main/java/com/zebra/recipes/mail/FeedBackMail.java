/*
 * Opens a chooser for sending feedback, prefilled with the recipient list, a subject built from
 * the store name and app name, and body text taken from resources.
 */
package com.zebra.recipes.mail;

import android.content.Context;
import android.content.Intent;

import com.zebra.recipes.R;
import com.zebra.recipes.Values;
import com.zebra.recipes.marketing.MarketingCommon;

public class FeedBackMail {

	Context mycontext;

	public FeedBackMail(Context context) {
		mycontext = context;
	}

	// Click to Feedback Button
	public void feedbackfunction() {

		String mAppName = mycontext.getString(R.string.app_name);
		Intent fbemail = new Intent(android.content.Intent.ACTION_SEND);
		fbemail.setType("text/html");
		// EXTRA_EMAIL expects an array of addresses, which this constant supplies.
		fbemail.putExtra(android.content.Intent.EXTRA_EMAIL,
				MarketingCommon.GOAL_MAIL_FEEDBACK);
		// With store S and app A, the subject reads "[S:A] - Feedback".
		String subject_text = "[" + Values.STORE_NAME + ":" + mAppName
				+ "] - Feedback";
		String content_text = mycontext
				.getString(R.string.feedback_email_content);
		fbemail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject_text);
		fbemail.putExtra(android.content.Intent.EXTRA_TEXT, content_text);
		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}

}

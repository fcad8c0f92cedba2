/*
 * Shares one recipe by email. The constructor stores the recipe text and image paths, and share()
 * builds an HTML body and subject. It attaches each listed image found on disk, falls back to the
 * thumbnail when none is found, and opens a chooser. normalizeFile finds an image whose extension
 * differs from the stored path.
 */
package com.zebra.recipes.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.zebra.recipes.Debug;
import com.zebra.recipes.R;
import com.zebra.recipes.marketing.MarketingCommon;

import java.io.File;
import java.util.ArrayList;

public class RecipeShareMail {

	private Context context;
	private String recipeName, ingredients, directions, appName, thumbnailPath;
	private String[] imagePaths;

	public RecipeShareMail(Context context, String recipeName,
			String ingredients, String directions, String thumbnailPath, String[] imagePaths) {
		this.context = context;
		this.recipeName = recipeName;
		this.ingredients = ingredients;
		this.directions = directions;
		this.thumbnailPath = thumbnailPath;
		Debug.log("thumbnailPath",thumbnailPath);

		this.imagePaths = imagePaths;
	}

	public void share() {
		this.appName = context.getString(R.string.app_name);
		// Windows line breaks become br tags so they survive the HTML conversion; the fields
		// themselves are overwritten.
		this.ingredients = this.ingredients.replaceAll("\r\n", "<br/>");
		this.directions = this.directions.replaceAll("\r\n", "<br/>");

		String content = "<html>" + "<strong>" + this.appName + "</strong>"
				+ "<br/>" + "Check out "
				+ MarketingCommon.DOWNLOAD_APP_LINK 
				+ " for free on Google Play."
				+ "<br/><br/>" + "<strong>Ingredients</strong>" + "<br/>"
				+ this.ingredients + "<br/><br/>"
				+ "<strong>Directions</strong>" + "<br/>" + this.directions
				+ "</html>";
		String subject = "Check out \" " + this.recipeName + " \" in "
				+ this.appName;

		// ACTION_SEND_MULTIPLE allows several image streams in one message.
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/html");
		String[] receiver = new String[] { };
		intent.putExtra(Intent.EXTRA_EMAIL, receiver);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		File f;

		ArrayList<Uri> listUri = new ArrayList<Uri>();

		// Each found image goes into the same list, and the extra is set again with it, so after
		// the loop EXTRA_STREAM holds every image that was found.
		if (this.imagePaths != null && this.imagePaths.length > 0) {
			for (int i = 0; i < this.imagePaths.length; i++) {

				f = new File(this.imagePaths[i]);
				f = normalizeFile(f,this.imagePaths[i]);

				if (f.isFile() && f.exists()) {
					Uri uri = Uri.fromFile(f);
					listUri.add(uri);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							listUri);
				}

			}

		}

		// The thumbnail is tried only when none of the listed images resolved to a file.
		if (listUri.size() <= 0) {
			
			f = new File(thumbnailPath);
			f = normalizeFile(f,thumbnailPath);

			if (f.isFile() && f.exists()) {
				Uri uri = Uri.fromFile(f);
				listUri.add(uri);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						listUri);
			}
		}

		context.startActivity(Intent.createChooser(intent,
				"Send mail..."));
	}

	/**
	 * Tries the path as given, then with its extension changed to .jpg, then to .jpeg, then to
	 * .png, stopping at the first that exists. For a missing photo.png it checks photo.jpg,
	 * photo.jpeg and photo.png again, and it returns the last File even if that is absent, so
	 * callers still check exists.
	 */
	private File normalizeFile(File f,String path) {
		Debug.log("path",path);
		if (!f.exists()) {
			// The $ anchor limits each swap to the end of the path.
			String s1 = path.replaceAll("\\.png$", ".jpg");
			s1 = s1.replaceAll("\\.jpeg$", ".jpg");
			f = new File(s1);
			if (!f.exists()) {
				
				String s2 = s1.replaceAll("\\.jpg$", ".jpeg");
				f = new File(s2);
				if (!f.exists()) {
					String s3 = s2.replaceAll("\\.jpeg$", ".png");
					f = new File(s3);
				}
			}
		}
		return f;

	}
}

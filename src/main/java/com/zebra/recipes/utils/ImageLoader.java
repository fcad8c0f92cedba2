package com.zebra.recipes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zebra.recipes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Random;

/*
 * Loads images from the web in the background, through a file cache
 */
public class ImageLoader {

    private static final int[] LOADINGS = { R.drawable.loading1, R.drawable.loading2,
	    R.drawable.loading3, R.drawable.loading4 };
    private static final Random random = new Random();

    private File cacheDir;

    public ImageLoader(Context context) {
	// Images live in their own subfolder of the app cache, apart from other cached files.
	cacheDir = new File(context.getCacheDir(), "images");
	cacheDir.mkdirs();
    }

    public static int getRandomLoading() {
	return LOADINGS[random.nextInt(LOADINGS.length)];
    }

    // shows a placeholder, then the image if the view still shows this url (its tag)
    public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
	// The placeholder shows at once and replaces any image a reused view still holds.
	imageView.setImageResource(getRandomLoading());
	new Thread() {
	    @Override
	    public void run() {
		final Bitmap bitmap = getBitmap(url);
		activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			// The caller must tag the view with the url. A result whose view has since been bound
			// to another url is dropped.
			if (bitmap != null && url.equals(imageView.getTag())) {
			    imageView.setImageBitmap(bitmap);
			}
		    }
		});
	    }
	}.start();
    }

    // from the cache, or from the web into the cache; null when it can't be had
    public Bitmap getBitmap(String url) {
	try {
	    // Cached under the url's hash code, e.g. a url hashing to -12345 is stored as the file
	    // "-12345".
	    File f = new File(cacheDir, String.valueOf(url.hashCode()));
	    if (!f.exists()) {
		// Written to a temp file first, so a partial download never appears under the cached name.
		File tmp = File.createTempFile("image", null, cacheDir);
		try {
		    try (InputStream is = new URL(url).openStream();
			    OutputStream os = new FileOutputStream(tmp)) {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
			    os.write(buffer, 0, len);
			}
		    }
		    tmp.renameTo(f);
		} finally {
		    // nothing is left once it is renamed; a failed download is dropped
		    tmp.delete();
		}
	    }
	    // decodeFile gives null for a file it can't decode.
	    return BitmapFactory.decodeFile(f.getPath());
	} catch (Exception e) {
	    return null;
	}
    }
}

/*
 * Extracts a downloaded picture zip into the category's folder on a background thread and reports
 * progress as the share of entries processed. DownloadFile starts it after a successful download.
 * onPreExecute switches the shared list entry to extracting, and doUnZip writes each regular
 * entry. onPostExecute then either deletes the folder on failure or records the category in the
 * my-food database. Like DownloadFile, it finds the entry with lastIndexOf, so the category must
 * still be in MyFoodManager.listMyFood.
 */
package com.zebra.recipes.download;

import android.os.AsyncTask;
import android.util.Log;

import com.zebra.recipes.App;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.object.CategoryObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip extends AsyncTask<String, Integer, String> {

	// fields for unzipping
	private String namezip = "";
	private String namefolder = "";
	private boolean unzipping = true;
	private boolean isUnzipSuccessfully = true;

	// object store information of a file package
	private CategoryObject cat; // category

	public Unzip(String _namezip, String _namefolder, CategoryObject cat) {
		namefolder = _namefolder;
		namezip = _namezip;
		this.cat = cat;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			doUnZip(namezip);
		} catch (IOException e) {
			e.printStackTrace();
			// Covers a zip that cannot be opened or read, which sends onPostExecute down its
			// delete-folder path.
			isUnzipSuccessfully = false;
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		// update download status of this object in list my food
		int location = MyFoodManager.listMyFood.lastIndexOf(cat);
		MyFoodManager.listMyFood.get(location).setOnDownloadingOrExtracting(MyFoodManager.ON_EXTRACTING);
		MyFoodManager.adapter.notifyDataSetChanged();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		// update progress
		int location = MyFoodManager.listMyFood.lastIndexOf(cat);
		MyFoodManager.listMyFood.get(location).setProgressValue(values[0]);
		MyFoodManager.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(String result) {
		// update status in list my food and save to db
		int location = MyFoodManager.listMyFood.lastIndexOf(cat);
		CategoryObject food = MyFoodManager.listMyFood.get(location);
		food.setOnDownloadingOrExtracting(MyFoodManager.NONE_DOWNLOADING_EXTRACTING);
		// On failure the download status is left as it was and only the folder is removed.
		if (!isUnzipSuccessfully) {
			// shown as a failed download, as DownloadFile does: delete folder data/id
			MyFoodManager.adapter.notifyDataSetChanged();
			deleteFolder(namefolder);
			return;
		}
		
		// The same database steps as the no-zip path in DownloadFile: add to my food, then drop
		// the download row.
		DatabaseManager db = new DatabaseManager(App.getContext());
		db.addFood(cat);
		db.deleteDownloadById(cat.getId());
		db.close();		
		
		food.setDownloadStatus(MyFoodManager.IN_MY_FOOD_DB);
		
		// notify UI update from AsyncTask
		MyFoodManager.adapter.notifyDataSetChanged();
	}

	public void createFolder(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			dir.delete();
		}
		dir.mkdirs();
	}

	public String getparentfolder(String path) {
		// For a/b/c.jpg this returns a/b; with no slash lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		int slashIndex = path.lastIndexOf('/');
		return path.substring(0, slashIndex);
	}

	public String getnamefile(String path) {
		// For a/b/c.jpg this returns c.jpg; with no slash the whole path comes back.
		int slashIndex = path.lastIndexOf('/');
		return path.substring(slashIndex + 1, path.length());
	}

	// true if the entry would be written inside the target folder
	private boolean isInsideFolder(String entryName) throws IOException {
		// The trailing separator keeps folder 12 from matching a sibling such as 123, and
		// canonical paths resolve .. segments, so an entry named ../x.db is rejected.
		String folderPath = new File(namefolder).getCanonicalPath() + File.separator;
		return new File(namefolder, entryName).getCanonicalPath().startsWith(folderPath);
	}

	/*
	 * Unzip file
	 */
	public void doUnZip(String filename) throws IOException {
		ZipFile zf = new ZipFile(filename);
		try {
			// size counts every entry, including directories and rejected entries, and each of
			// them still advances progress.
			int numberofzip = zf.size();
			Enumeration<? extends ZipEntry> e = zf.entries();
			int filereaded = 0;

			int temp = -1;
			// An empty zip never enters the loop, so numberofzip is never used as a zero divisor.
			while (e.hasMoreElements() && unzipping) {
				ZipEntry ze = e.nextElement();
				String name = ze.getName();
				if (!ze.isDirectory() && isInsideFolder(name)) {
					Log.v("URL", namefolder + "/" + name);
					FileOutputStream fos = new FileOutputStream(namefolder + "/" + name);
					InputStream is = zf.getInputStream(ze);
					try {
						int len = 0;
						byte[] buf = new byte[1024];
						while ((len = is.read(buf)) > 0)
							fos.write(buf, 0, len);
					} finally {
						// Both streams are closed even when a read or write throws, and the
						// exception then reaches doInBackground.
						fos.close();
						is.close();
					}
				}
				filereaded++;
				// With 50 entries each one adds 2%, so the first entry already publishes 2 and
				// every later entry publishes too.
				int value = filereaded * 100 / numberofzip;
				if (value > temp + 1) {
					publishProgress(value);
					temp = value;
				}

			}
		} finally {
			// Closing in finally releases the zip even when extraction stops partway.
			zf.close();
		}

	}

	public void deleteFolder(String path) {
		File dir = new File(path);
		deleteRecursive(dir);
	}

	public void deleteRecursive(File f) {
		if (f.isDirectory()) {
			// Children go first because File.delete fails on a non-empty directory.
			for (File temp : f.listFiles()) {
				deleteRecursive(temp);
			}
		}
		f.delete();
	}
}

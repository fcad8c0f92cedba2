/*
 * Downloads a category's database file and then its picture zip into that category's own folder on
 * external storage, on a background thread, and reports one combined percentage to the shared
 * MyFoodManager list and adapter. The constructor prepares the folder and onPreExecute marks the
 * list entry as downloading. download streams both files and sets two flags, which onPostExecute
 * reads: with a zip it hands off to Unzip, without one it records the food in the database, and on
 * failure it clears the status and deletes the folder.
 */
package com.zebra.recipes.download;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.zebra.recipes.App;
import com.zebra.recipes.Debug;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.object.CategoryObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, Integer, String> {
	
	// fields for downloading
	private HttpURLConnection httpURLConnectionDbFile;
	private HttpURLConnection httpURLConnectionZipFile;
	/**
	 * Only download sets these flags, and onPostExecute branches on them; isZipFileFound matters
	 * only when isDownloadSuccessfully is true.
	 */
	private boolean isDownloadSuccessfully = false;
	private boolean isZipFileFound= false;

	// object store information of a file package
	private CategoryObject cat;
	
	// path to folder will contains downloaded files
	private String folderName;
	private String dbFileName;
	private String zipFileName;
	
	public DownloadFile(CategoryObject cat) {
		this.cat = cat;
		
		// The folder and both files are named by the category id, e.g. id 12 gives
		// .../ZebraRecipe/data/12/12.db and .../12/12.zip.
		folderName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZebraRecipe" + "/data" + "/" + cat.getId();
		
		dbFileName = folderName + "/" + cat.getId() + ".db";
		zipFileName = folderName + "/" + cat.getId() + ".zip";
		createFolder(folderName);
	}

	@Override
	protected void onPreExecute() {
		// set download status for this element in list my food
		int location = MyFoodManager.listMyFood.lastIndexOf(cat);
		Debug.log("location of cat " + cat.getTitle(), location);
		// lastIndexOf relies on CategoryObject equality; if the category is missing it returns -1
		// and get throws, so the caller must add it to the list first, as the detail dialog does.
		CategoryObject food = MyFoodManager.listMyFood.get(location);
		food.setOnDownloadingOrExtracting(MyFoodManager.ON_DOWNLOADING);
		MyFoodManager.listMyFood.set(location, food);
		MyFoodManager.adapter.notifyDataSetChanged();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			download();
		} catch (IOException e) {
			// Errors raised before the reading loop, such as a failed connect, end here and lead
			// to the failure branch in onPostExecute.
			isDownloadSuccessfully = false;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int location = MyFoodManager.listMyFood.lastIndexOf(cat);
		CategoryObject food = MyFoodManager.listMyFood.get(location);
		food.setProgressValue(values[0]);
		MyFoodManager.listMyFood.set(location, food);
		// Runs on the UI thread, so this is where progress from the background loop reaches the
		// shared list and adapter.
		MyFoodManager.adapter.notifyDataSetChanged();

	}

	private URL getUrl(String link) {
		URL temp = null;
		try {
			temp = new URL(link);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/*
	 * Download database file and pictures zip file
	 */
	public void download() throws IOException {
		Debug.log("download", "running download");
		// download database file
 		httpURLConnectionDbFile = (HttpURLConnection) getUrl(cat.getDataUrl()).openConnection();
		// Both connections are opened before any byte is read, so their content lengths can be
		// summed into one total for a single 0 to 100 progress bar across the two files.
		httpURLConnectionDbFile.connect();
		
		File fDb = new File(dbFileName);
		FileOutputStream fosDb = new FileOutputStream(fDb);
		InputStream isDb = httpURLConnectionDbFile.getInputStream();
		long totalSizeDb = httpURLConnectionDbFile.getContentLength();

		// download pictures zip file
		httpURLConnectionZipFile = (HttpURLConnection) getUrl(cat.getImageUrl()).openConnection();
		httpURLConnectionZipFile.connect();
		
		File fZip = new File(zipFileName);
		long totalSizeZip = httpURLConnectionZipFile.getContentLength();
		
		// For a 300-byte db and a 700-byte zip, totalSize is 1000, so finishing the db shows 30%.
		long totalSize = totalSizeDb + totalSizeZip;
		long sizereaded = 0;
		int bufferLength = 0;
		byte[] buffer = new byte[1024];
		// When external storage is not mounted nothing is read and both flags stay false, so
		// onPostExecute treats it as a failure.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			int temp = -1;
			try {
				// start reading db file
				while ((bufferLength = isDb.read(buffer)) > 0) {
					fosDb.write(buffer, 0, bufferLength);
	
					//publish progress percent
					sizereaded += bufferLength;
					int value = (int) (sizereaded * 100 / totalSize);
					// Publishes only when the percentage has risen by at least 2 since the last
					// report: from temp -1 the first report is 1 or more, the next 3 or more,
					// which limits UI refreshes.
					if (value > temp + 1) {
						publishProgress(value);
						temp = value;
					}
				}
				// Long division gives 1 when the bytes read are at least the db's reported length
				// and below twice it, so a short read fails here; a length of 0 throws
				// ArithmeticException, which the outer catch turns into failure.
				if (sizereaded / totalSizeDb == 1) {
					fosDb.close();
					
					// reading zip file
					FileOutputStream fosZip = new FileOutputStream(fZip);
					InputStream isZip = null;
					try {
						// A failing zip request, such as a missing file on the server, still
						// counts as success: the empty zip file is removed and the db alone is
						// kept.
						isZip = httpURLConnectionZipFile.getInputStream();
					} catch (IOException e) {
						//cannot found zip file
						fosZip.close();
						fZip.delete();
						isDownloadSuccessfully = true;
						isZipFileFound = false;
						return;
					}
					
					while ((bufferLength = isZip.read(buffer)) > 0) {
						fosZip.write(buffer, 0, bufferLength);
	
						//publish progress percent
						sizereaded += bufferLength;
						int value = (int) (sizereaded * 100 / totalSize);
						if (value > temp + 1) {
							publishProgress(value);
							temp = value;
						}
					}
					// The same check as for the db, now against the combined total of both files.
					if (sizereaded / totalSize == 1) {
						fosZip.close();
						isDownloadSuccessfully = true;
						isZipFileFound = true;

					} else {
						isDownloadSuccessfully = false;
						isZipFileFound = false;
					}
				} else {
					isDownloadSuccessfully = false;
				}
			} catch (Exception e) {
				isDownloadSuccessfully = false;
				isZipFileFound = false;
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// call to unzip file after download
		Debug.log("isDownloadSuccessfully", String.valueOf(isDownloadSuccessfully));
		Debug.log("isZipFileFound", String.valueOf(isZipFileFound));
		
		// release connections
		httpURLConnectionDbFile = null;
		httpURLConnectionZipFile = null;
		
		if(isDownloadSuccessfully){
			if(isZipFileFound){
				// if download is success and there's zip file in response	
				// transmit information to unzip class and execute
				Unzip uf = new Unzip(zipFileName, folderName, cat);
				// On Honeycomb and later, plain execute runs tasks one at a time, so the thread
				// pool lets extraction run alongside other downloads.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					uf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { "" });
				else
					uf.execute(new String[] { "" });
			}
			else{
				// if download is success and there's no zip file in response
				int location = MyFoodManager.listMyFood.lastIndexOf(cat);
				CategoryObject food = MyFoodManager.listMyFood.get(location);
				food.setOnDownloadingOrExtracting(MyFoodManager.NONE_DOWNLOADING_EXTRACTING);
				// Moves the category from the download table to the my-food table; dropping the
				// download row also frees one of the three slots the detail dialog allows.
				DatabaseManager db = new DatabaseManager(App.getContext());
				db.addFood(cat);
				db.deleteDownloadById(cat.getId());
				db.close();		
				
				food.setDownloadStatus(MyFoodManager.IN_MY_FOOD_DB);
				
				//notify UI update from AsyncTask
				MyFoodManager.adapter.notifyDataSetChanged();
			}
		}
		else{
			// if download is not success
			int location = MyFoodManager.listMyFood.lastIndexOf(cat);
			Debug.log("location of cat " + cat.getTitle(), location);
			CategoryObject food = MyFoodManager.listMyFood.get(location);
			food.setOnDownloadingOrExtracting(MyFoodManager.NONE_DOWNLOADING_EXTRACTING);
			MyFoodManager.listMyFood.set(location, food);
			MyFoodManager.adapter.notifyDataSetChanged();
			
			// delete folder data/id
			deleteFolder(folderName);
		}
	}
	
	// create folder
	private void createFolder(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			// File.delete removes a directory only when it is empty, so files left from an earlier
			// attempt remain; mkdirs also creates any missing parents.
			dir.delete();
		}
		dir.mkdirs();
	}
	
	// delete folder
	private void deleteFolder(String path) {
		File dir = new File(path);
		deleteRecursive(dir);
	}

	private void deleteRecursive(File f) {
		// delete all files and folder in directory
		if (f.isDirectory()) {
			// Children are deleted first because File.delete fails on a non-empty directory.
			for (File temp : f.listFiles()) {
				deleteRecursive(temp);
			}
		}
		f.delete();
	}
}

/*
 * Tests the store grid and the download path into My Food against the RecipesServer. It covers
 * paging of categories, the offline and silent-server cases, the search screen and the category
 * dialog. It also covers download limits, failures, deletion, resuming pending downloads and unzip
 * path checks. Several tests replace the AsyncTask executor with a list, so each background step
 * runs only when the test takes it out and runs it; download state stays frozen between steps.
 * DeviceSearchManager supplies the search metadata the search view needs to start
 * StoreSearchActivity.
 */
package com.zebra.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.download.Unzip;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.object.FavoriteObject;
import com.zebra.recipes.screen.HomeActivity;
import com.zebra.recipes.screen.RecipesActivity;
import com.zebra.recipes.screen.StoreSearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreTest extends AppTestCase {

    @Test
    public void storeListsCategoriesSortedAndLoadsMoreAtTheEnd() throws Exception {
        GridView grid = store(home("United Kingdom"));
        // The first page holds 20 categories, sorted by title.
        assertEquals(20, grid.getCount());
        for (int i = 1; i < 20; i++) {
            // Strictly ascending, so no title repeats within the page.
            assertTrue(title(grid, i - 1).compareTo(title(grid, i)) < 0);
        }
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Biscuits", text(first, R.id.tv_title));
        // The label is the count followed by "recipes", even for one.
        assertEquals("1 recipes", text(first, R.id.tv_category_recipe_number));
        // Thumbnail addresses carry the country name, with its space as %20, and the category id.
        assertTrue(((CategoryObject) grid.getAdapter().getItem(0)).getThumbnail()
                .endsWith("/data/United%20Kingdom/112/thumbnail.png"));
        ImageView thumbnail = (ImageView) first.findViewById(R.id.iv_thumbnail);
        // Waits for the thumbnail fetched on a background thread to be shown.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        // Selecting the last item reaches the end and fetches the next page. Its five categories
        // are appended after the first 20, not merged into the sort, so "Baking" comes at 20.
        grid.setSelection(19);
        waitFor(() -> grid.getCount() == 25);
        assertEquals("Baking", title(grid, 20));
    }

    @Test
    public void storeLoadsOnePageAtATimeWhileScrolledToTheEnd() throws Exception {
        GridView grid = store(home("United Kingdom"));
        List<Socket> held = new ArrayList<Socket>(); // a slow server: requests taken, never answered
        int pages = 0;
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Points the app's HTTP proxy port at a socket that takes requests and never answers,
            // so a page request stays open.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            grid.setSelection(19);
            idle();
            grid.requestLayout(); // the scroll callback again, at the end
            idle();
            // Keeps accepting until no connection arrives for 2 seconds.
            slow.setSoTimeout(2000);
            try {
                while (true) {
                    held.add(slow.accept());
                    String request = new BufferedReader(new InputStreamReader(
                            held.get(held.size() - 1).getInputStream())).readLine();
                    // Counts only category-page requests, since thumbnail fetches may connect too.
                    pages += request.contains("GetAllCategories") ? 1 : 0;
                }
            } catch (SocketTimeoutException e) {
                // no more requests
            }
        } finally {
            for (Socket s : held) {
                s.close();
            }
        }
        // A second end-of-list scroll while a page is still loading must not request another page.
        assertEquals(1, pages);
    }

    @Test
    public void storeStaysEmptyOffline() {
        offline();
        GridView grid = (GridView) home("United Kingdom").findViewById(R.id.gv_store);
        // Offline, the grid gets no adapter and the first-load spinner is hidden.
        assertNull(grid.getAdapter());
        assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.pb_firstload).getVisibility());
    }

    @Test
    public void storeStaysEmptyWhenServerDoesNotAnswer() throws Exception {
        // Stopped before Home opens, so the first page request fails and the spinner hides when it
        // does.
        server.stop();
        HomeActivity home = home("United Kingdom");
        View progress = home.findViewById(R.id.pb_firstload);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertNull(((GridView) home.findViewById(R.id.gv_store)).getAdapter());
    }

    @Test
    @Config(shadows = DeviceSearchManager.class)
    public void searchBoxListsMatchingCategories() throws Exception {
        HomeActivity home = home("United Kingdom");
        // Submits the query, which starts the searchable activity named in Home's meta-data.
        find(home.getWindow().getDecorView(), SearchView.class).setQuery("PIE", true);
        StoreSearchActivity search = next(home);
        GridView grid = (GridView) search.findViewById(R.id.gv_store);
        waitFor(() -> grid.getAdapter() != null);
        // Matching ignores case: "PIE" finds the two pie categories.
        assertEquals(2, grid.getCount());
        assertEquals("Savoury pies", title(grid, 0));
        assertEquals("Sweet pies", title(grid, 1));

        grid.performItemClick(null, 1, 1);
        idle();
        assertEquals("Sweet pies", text(dialog().findViewById(android.R.id.content), R.id.tv_category_title));
        controller.recreate(); // the device rotated with the dialog open
        idle();
        // After recreation the dialog is shown again for the same category.
        assertEquals("Sweet pies", text(dialog().findViewById(android.R.id.content), R.id.tv_category_title));

        // A term with a space and an ampersand is sent whole, and no category matches it.
        find(home.getWindow().getDecorView(), SearchView.class).setQuery("pies & tarts", true);
        GridView none = (GridView) next(home).findViewById(R.id.gv_store);
        waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getCount()); // the whole term, not "pies"
    }

    @Test
    public void dialogDownloadsOnceAndIntoMyFood() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>(); // the download, held in the background
        // Background tasks are queued in held instead of run, so the test decides when the
        // download and the unzip happen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HomeActivity home = home("United Kingdom");
        GridView grid = store(home);
        AlertDialog dialog = open(grid, "Soups");
        View content = dialog.findViewById(android.R.id.content);
        assertEquals("3 recipes", text(content, R.id.tv_category_recipe_number));
        assertEquals("Warming bowls from across Britain.", text(content, R.id.tv_category_description));
        // Soups is not in My Food yet, so the Download button shows.
        assertEquals(View.VISIBLE, dialog.getButton(Dialog.BUTTON_POSITIVE).getVisibility());

        download(dialog);
        ListView myFood = (ListView) home.findViewById(R.id.lv_myfood);
        View row = myFood.getAdapter().getView(0, null, myFood);
        // The row appears at once, at 0 %, before the download task has run.
        assertEquals("0% downloading ...", text(row, R.id.tv_progress_percent));
        dialog = open(grid, "Soups");
        assertEquals("Downloading ...", text(dialog.findViewById(android.R.id.content), R.id.tv_download_status));
        // While the download runs, the dialog hides the button, so the same package cannot start
        // twice.
        assertEquals(View.GONE, dialog.getButton(Dialog.BUTTON_POSITIVE).getVisibility());

        myFood.performItemClick(null, 0, 0);
        // Opening a row mid-download is refused with a toast, and so is deleting it.
        assertEquals("Please wait while downloading.", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_delete_category).performClick();
        clickPopupItem(0);
        assertEquals("Please wait. Can't delete while downloading.", ShadowToast.getTextOfLatestToast());

        held.remove(0).run(); // the download
        idle();
        // After the download task, the row moves on to the extracting stage.
        assertTrue(text(myFood.getAdapter().getView(0, null, myFood), R.id.tv_progress_percent)
                .endsWith("% extracting ..."));
        held.remove(0).run(); // the unzip
        idle();
        assertTrue(existMyFood(101));
        File folder = new File(Environment.getExternalStorageDirectory(), "ZebraRecipe/data/101");
        // The archive's database and images land in the category folder under external storage.
        assertTrue(new File(folder, "101.db").isFile());
        assertTrue(new File(folder, "1_2.png").isFile());
        row = myFood.getAdapter().getView(0, null, myFood);
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar_download).getVisibility());
        // Once Soups is in My Food, the dialog no longer offers a download.
        assertEquals(View.GONE, open(grid, "Soups").getButton(Dialog.BUTTON_POSITIVE).getVisibility());

        myFood.performItemClick(null, 0, 0);
        assertTrue(next(home) instanceof RecipesActivity);
    }

    @Test
    public void brokenImagesArchiveIsNotSavedToMyFood() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HomeActivity home = home("United Kingdom");
        download(open(store(home), "Soups"));
        held.remove(0).run(); // the download
        idle();
        File zip = new File(Environment.getExternalStorageDirectory(), "ZebraRecipe/data/101/101.zip");
        // Replaces the downloaded archive with bytes that are not a zip, before the unzip task
        // runs.
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("not a zip".getBytes());
        }
        held.remove(0).run(); // the unzip
        idle();
        // The failed unzip leaves the category out of My Food, and its row shows the failure text.
        assertFalse(existMyFood(101));
        ListView myFood = (ListView) home.findViewById(R.id.lv_myfood);
        assertEquals("Download failed. Check your connection please.",
                text(myFood.getAdapter().getView(0, null, myFood), R.id.tv_progress_percent));
    }

    @Test
    public void dialogRefusesFourthDownloadAndOfflineDownload() throws Exception {
        GridView grid = store(home("United Kingdom"));
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Three pending download rows fill the limit of three.
        for (int id = 1; id <= 3; id++) {
            CategoryObject pending = new CategoryObject();
            pending.setId(id);
            db.addDownload(pending);
        }
        db.close();
        download(open(grid, "Soups"));
        assertEquals("Please wait. Downloading maximum 3 packages concurrently.", ShadowToast.getTextOfLatestToast());

        // Offline, the download is refused before anything reaches My Food.
        offline();
        download(open(grid, "Soups"));
        assertEquals("Check your device connection, please.", ShadowToast.getTextOfLatestToast());
        assertFalse(existMyFood(101));
    }

    @Test
    public void failedDownloadSaysSoAndCanBeDeleted() throws Exception {
        HomeActivity home = home("United Kingdom");
        GridView grid = store(home);
        // Stopped after the store has loaded, so the category is listed but its download fails.
        server.stop();
        download(open(grid, "Soups"));
        ListView myFood = (ListView) home.findViewById(R.id.lv_myfood);
        waitFor(() -> text(myFood.getAdapter().getView(0, null, myFood), R.id.tv_progress_percent)
                .equals("Download failed. Check your connection please."));

        myFood.getAdapter().getView(0, null, myFood).findViewById(R.id.iv_delete_category).performClick();
        clickPopupItem(0);
        // Deleting the failed row removes it from the list and from the pending-download table.
        assertEquals(0, myFood.getAdapter().getCount());
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        assertEquals(0, db.countDownload());
        db.close();
    }

    @Test
    public void categoryWithoutImagesDownloadsAndDeleteRemovesFilesAndFavorites() throws Exception {
        HomeActivity home = home("United Kingdom");
        download(open(store(home), "Sauces")); // no images .zip
        waitFor(() -> existMyFood(115));
        File folder = new File(Environment.getExternalStorageDirectory(), "ZebraRecipe/data/115");
        assertTrue(new File(folder, "115.db").isFile());
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        FavoriteObject favorite = new FavoriteObject();
        favorite.setIdCat(115);
        favorite.setIdRecipe(1);
        // Adds a favorite of this category straight into the database, so the test can see the
        // delete remove it.
        db.addFavorite(favorite);
        db.close();

        ListView myFood = (ListView) home.findViewById(R.id.lv_myfood);
        myFood.getAdapter().getView(0, null, myFood).findViewById(R.id.iv_delete_category).performClick();
        clickPopupItem(0);
        assertEquals(0, myFood.getAdapter().getCount());
        // Delete removes the folder, the My Food row and the category's favorites.
        assertFalse(folder.exists());
        db = new DatabaseManager(RuntimeEnvironment.getApplication());
        assertFalse(db.existMyFood(115));
        assertFalse(db.existFavorite(115, 1));
        db.close();
    }

    @Test
    public void pendingDownloadResumesWhenMyFoodOpens() throws Exception {
        home("United Kingdom");
        CategoryObject soups = findCategory("Soups");
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Records Soups as pending without starting a download.
        db.addDownload(soups);
        db.close();

        // A new launch opens Home, where My Food takes up the pending row and downloads it.
        launch();
        waitFor(() -> existMyFood(101));
    }

    @Test
    public void unzipKeepsEntriesInsideTheCategoryFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "ZebraRecipe/data/7");
        folder.mkdirs();
        File zip = new File(folder, "7.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The second entry climbs out of the folder with ../, and the test expects it not to
            // be written beside the folder.
            for (String name : new String[] { "1_1.png", "../escaped.png" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        // Runs the unzip directly on the calling thread, with a blank category.
        new Unzip(zip.getPath(), folder.getPath(), new CategoryObject()).doUnZip(zip.getPath());
        assertTrue(new File(folder, "1_1.png").isFile());
        assertFalse(new File(folder.getParentFile(), "escaped.png").exists());
    }

    // the category as the store's grid holds it
    private CategoryObject findCategory(String title) throws Exception {
        // Reads the grid of the screen that next() last opened, here Home.
        GridView grid = store((HomeActivity) controller.get());
        for (int i = 0; i < grid.getCount(); i++) {
            if (title(grid, i).equals(title)) {
                return (CategoryObject) grid.getAdapter().getItem(i);
            }
        }
        throw new AssertionError(title);
    }

    /*
     * The device's search service, which Robolectric leaves out: the searchable activity named by
     * an activity's default_searchable meta-data, read from its android.app.searchable xml.
     */
    @Implements(SearchManager.class)
    public static class DeviceSearchManager extends ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName componentName) {
            Context context = RuntimeEnvironment.getApplication();
            try {
                PackageManager pm = context.getPackageManager();
                // Reads default_searchable from the asking activity's meta-data. The value is
                // appended to the package name, so it must be a relative class name starting with
                // a dot.
                String name = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA)
                        .metaData.getString("android.app.default_searchable");
                ComponentName searchable = new ComponentName(context, context.getPackageName() + name);
                ActivityInfo info = pm.getActivityInfo(searchable, PackageManager.GET_META_DATA);
                // SearchableInfo.getActivityMetaData is hidden, so it is called by reflection to
                // build the info from the searchable activity's xml.
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, context),
                        ClassParameter.from(XmlPullParser.class, info.loadXmlMetaData(pm, "android.app.searchable")),
                        ClassParameter.from(ComponentName.class, searchable));
            } catch (PackageManager.NameNotFoundException e) {
                // An activity the package manager cannot find yields no searchable info.
                return null;
            }
        }
    }
}

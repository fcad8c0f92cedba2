/*
 * Base for the app's end-to-end Robolectric tests: each test gets mounted external storage and a
 * freshly started RecipesServer, then drives real activities through these helpers. Screens are
 * followed by reading the intent the previous activity started and building that activity. Steps
 * that can post to the main looper are followed by idle(), so queued work runs before the asserts.
 * The controller field tracks the screen last opened by next(), and subclasses use it to pause,
 * resume or recreate that screen.
 */
package com.zebra.recipes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.screen.HomeActivity;
import com.zebra.recipes.screen.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import recipesapi.RecipesServer;

// Runs the app as a user does: storage mounted, the recipes server stand-in answering
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Started anew before each test and stopped after it.
     */
    protected RecipesServer server;
    // the controller of the screen last opened by next()
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startDevice() throws Exception {
        // Set before anything launches, since the app keeps its country file and downloaded data
        // under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = RecipesServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // starts the launcher and returns the screen it opens
    protected Activity launch() {
        // setup() runs create, start and resume, so StartActivity's onCreate has already started
        // the next screen and finished itself.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return next(start);
    }

    // the first use: the country chosen on the country screen, then Home
    protected HomeActivity home(String countryName) {
        // Valid only on a first use, when launch() opens the country screen that holds this list.
        Activity choose = launch();
        ListView list = (ListView) choose.findViewById(R.id.lv_change_country);
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row from the adapter and clicks it directly, which relies on the adapter
            // putting the click listener on the row view; it does not stop at the first match.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(countryName)) {
                row.performClick();
            }
        }
        return next(choose);
    }

    // the activity that the given one started, created and shown
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the recorded intent. A second call for the same activity
        // gives the following start, or null, which fails with NullPointerException at
        // getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Building from the intent keeps its extras, so the new screen sees what its starter
            // sent.
            ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
            controller = started;
            // Drains main-looper tasks posted during setup before the caller looks at the screen.
            idle();
            return started.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // lets background work post its results, until the condition holds
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. The looper runs after
        // each sleep so results posted from background threads reach the views.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected GridView store(HomeActivity home) throws Exception {
        GridView grid = (GridView) home.findViewById(R.id.gv_store);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    protected AlertDialog open(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (title(grid, i).equals(title)) {
                // No view is passed, and the position doubles as the row id.
                grid.performItemClick(null, i, i);
                idle();
                return dialog();
            }
        }
        throw new AssertionError(title);
    }

    protected void download(AlertDialog dialog) {
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static AlertDialog dialog() {
        // Takes the most recently shown dialog and asserts it is still showing, so a dismissed one
        // is not mistaken for the current one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static String title(GridView grid, int position) {
        return ((CategoryObject) grid.getAdapter().getItem(position)).getTitle();
    }

    protected static boolean existMyFood(int id) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        boolean exists = db.existMyFood(id);
        db.close();
        return exists;
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    // taps an item of the popup menu last shown
    protected void clickPopupItem(int position) {
        // Found through the application shadow, so the popup must have been shown before this
        // call.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        items.performItemClick(null, position, position);
        idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // the first view of that type in the tree
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked before its children, the first match in child
        // order wins, and null comes back when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Builds the launcher, reads the intent it started to find which screen it chose, and builds that
 * screen from the same intent. It then runs the main looper for about two seconds so background
 * loads reach the screen. Next it prints the activity's name, its action bar title and the rows of
 * each shown list, and then stops the server.
 */
package com.zebra.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zebra.recipes.screen.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import recipesapi.RecipesServer;

/*
 * Starts the app from its launcher activity under Robolectric, as on a phone with its storage
 * mounted and the recipes server stand-in answering, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Storage is reported as mounted so code that checks it goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecipesServer server = RecipesServer.start();
        // setup takes the launcher through create, start and resume; its onCreate starts the next
        // screen and finishes.
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric records started intents instead of launching them, so the next screen is
        // built here by hand.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The class is looked up from the intent's component name, so whichever screen the
        // launcher picked is the one built.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        // Twenty rounds of a 100 ms sleep followed by idling the main looper give threads about 2
        // s and run the messages they post.
        for (int i = 0; i < 20; i++) { // let the screen load what it fetches
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Activity: " + screen.getClass().getSimpleName());
        // This cast assumes the screen is an AppCompatActivity with an action bar.
        System.out.println("Title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    // the rows of each shown list or grid
    private static void print(View view) {
        // A hidden list is not printed; being a ViewGroup, it is only searched for shown lists
        // inside it.
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Each row is bound afresh with no recycled view, so rows off screen are printed
                // as well.
                System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String texts(View view) {
        // A TextView gives its text; any other view gives its children's non-empty texts joined by
        // " | ", e.g. a row with a thumbnail and a title gives just the title.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup ends with an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String s = texts(((ViewGroup) view).getChildAt(i));
            if (s.length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(s);
            }
        }
        return sb.toString();
    }
}

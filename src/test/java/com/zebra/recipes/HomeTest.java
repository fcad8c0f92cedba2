/*
 * Exercises HomeActivity after a first-use country choice: the title and tabs, the double-back
 * exit, the drawer's actions and country list, and how use counts and foreground time gate an
 * interstitial. Two helpers drive time by hand. slide steps the drawer animation by advancing the
 * looper clock, and tick sends the app's timer broadcast. Each test starts from home("United
 * Kingdom"), which passes through the country screen, so the use count starts at one.
 */
package com.zebra.recipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zebra.recipes.marketing.MarketingCommon;
import com.zebra.recipes.model.CountryManager;
import com.zebra.recipes.screen.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsCountryAndTabsAndLeavesOnSecondBack() {
        HomeActivity home = home("United Kingdom");
        assertEquals("Zebra Recipes - United Kingdom", home.getSupportActionBar().getTitle());
        // The tab layout's first child is the strip holding one view per tab, three here.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("My Food", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Favorites", ((TextView) strip.getChildAt(2)).getText().toString());
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        // On the first use, Home opens on the middle tab, index 1.
        assertEquals(1, pager.getCurrentItem());
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // The first back press only warns with a toast, and the activity stays.
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Moving the clock 3 seconds lets the back window lapse. The next press then only warns
        // again, and the one after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Leaving through back cancels the alarm that was set while Home was open.
        assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());

        // A second launch skips the country screen and lands on the first tab, index 0.
        HomeActivity later = (HomeActivity) launch();
        assertEquals(0, ((ViewPager) later.findViewById(R.id.home_pager)).getCurrentItem());
    }

    @Test
    public void drawerActionsStartTheirIntents() {
        HomeActivity home = home("United Kingdom");
        ListView actions = (ListView) home.findViewById(R.id.lv_home_left);

        // Action 0 rates the app through the market scheme. Activity checks are off here, so that
        // intent starts even though nothing handles it.
        assertEquals(Uri.parse("market://details?id=com.zebra.recipes"), clickAction(home, actions, 0).getData());

        // Feedback and share wrap their intent in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent feedback = clickAction(home, actions, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[Google Play:Zebra Recipes] - Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(MarketingCommon.GOAL_MAIL_FEEDBACK, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent share = clickAction(home, actions, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I Thought You'd Like This App Too - Zebra Recipes", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("http://play.google.com/store/apps/details?id=com.zebra.recipes"));

        assertEquals(Uri.parse("market://search?q=pub:Example Apps"), clickAction(home, actions, 3).getData());
        assertNull(clickAction(home, actions, 4)); // the COUNTRIES header

        ListView countries = (ListView) home.findViewById(R.id.lv_country_left);
        for (int i = 0; i < countries.getCount(); i++) {
            CheckedTextView row = (CheckedTextView) countries.getAdapter().getView(i, null, countries);
            // Only the saved country's row is checked.
            assertEquals(row.getText().toString().equals("United Kingdom"), row.isChecked());
        }
    }

    @Test
    public void rateOpensTheWebLinkWithoutMarketApp() {
        HomeActivity home = home("United Kingdom");
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.zebra.recipes"));
        // With activity checks on, only intents that resolve may start. Registering just the web
        // link leaves the market intent unresolved, so the app must open the web link instead.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Intent opened = clickAction(home, (ListView) home.findViewById(R.id.lv_home_left), 0);
        assertEquals(web.getData(), opened.getData());
    }

    @Test
    public void changingCountryInDrawerReloadsStoreAndTitle() throws Exception {
        HomeActivity home = home("United Kingdom");
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        // Starts on My Food, tab 0, to show that picking a country moves the pager back to the
        // store tab, 1.
        pager.setCurrentItem(0);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout_home);
        drawer.openDrawer(GravityCompat.START);
        // The title changes only once the drawer has finished opening, so the slide frames must
        // run first.
        slide(drawer);
        assertEquals("Countries", home.getSupportActionBar().getTitle());

        ListView countries = (ListView) home.findViewById(R.id.lv_country_left);
        // In the alphabetical list (Deutschland, España, France, ...), France is at index 2.
        countries.getAdapter().getView(2, null, countries).performClick(); // France
        assertEquals("France", new CountryManager().getCurrentCountry());
        assertEquals(1, pager.getCurrentItem());
        slide(drawer);
        assertEquals("Zebra Recipes - France", home.getSupportActionBar().getTitle());

        GridView grid = (GridView) home.findViewById(R.id.gv_store);
        // The France store is loaded in the background and has two categories.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2);
        assertEquals("Crêpes", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void usesAndForegroundSecondsGateTheInterstitial() {
        HomeActivity home = home("United Kingdom");
        // One use so far, counted by the launch that went through the country screen.
        assertEquals(1, MarketingCommon.USE_APP_COUNT);
        assertNotNull(find(home.findViewById(android.R.id.content), AdView.class));
        // Home schedules the timer alarm whose broadcasts drive the foreground-second count.
        assertNotNull(shadowOf(alarmManager()).getNextScheduledAlarm());

        // Each leave exits with two back presses, and each launch adds a use, giving three.
        leave(home);
        leave((HomeActivity) launch());
        home = (HomeActivity) launch();
        assertEquals(3, MarketingCommon.USE_APP_COUNT);
        // 17 ticks of 10 seconds give 170; the ticks sent while paused add nothing.
        tick(home, 17);
        controller.pause();
        tick(home, 5); // not counted while in the background
        assertEquals(170, MarketingCommon.countSeconds);
        controller.resume();

        ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        pager.setCurrentItem(1); // the Store tab wants 180 s
        // Below the 180-second threshold, opening the Store tab asks for no ad, and the count is
        // kept.
        assertEquals(170, MarketingCommon.countSeconds);
        // One more tick reaches 180 s. Leaving and re-entering the Store tab then asks for the
        // interstitial, which resets the count to zero.
        tick(home, 1);
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        assertEquals(0, MarketingCommon.countSeconds); // the interstitial was asked for
    }

    // the frames of the drawer's slide: Robolectric draws none, and the drawer moves as it draws
    private static void slide(DrawerLayout drawer) {
        // 50 frames of 20 ms each cover one second of clock time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    // the alarm's broadcast, each one 10 seconds
    private void tick(Context context, int times) {
        for (int i = 0; i < times; i++) {
            // The action the app's alarm broadcasts, sent by hand so the count does not wait on
            // the alarm clock.
            context.sendBroadcast(new Intent("com.zebra.recipes.x_minute_intent"));
            idle();
        }
    }

    private static void leave(HomeActivity home) {
        // Two presses in a row, well within the back window, so Home exits.
        home.onBackPressed();
        home.onBackPressed();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static Intent clickAction(HomeActivity home, ListView actions, int position) {
        // Passes the built row as the clicked view for handlers that read from it. Returns the
        // next started intent, or null when the click starts nothing.
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        return shadowOf(home).getNextStartedActivity();
    }
}

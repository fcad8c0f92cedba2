/*
 * Runs the home screen: a navigation drawer holding action entries and a country list, a tabbed
 * ViewPager of home pages, and a search action view. onCreate computes the store grid's column
 * count from screen width and wires the drawer, country list, pager, sliding tabs and drawer
 * toggle in that order. It then picks the starting tab from the shared app-use count and sets up
 * ads and the marketing alarm. Tab selection, country changes and returning from the recipes
 * screen may each request an interstitial through the base activity. Exiting takes two back
 * presses within two seconds, and the second press also tears down the marketing alarm.
 */
package com.zebra.recipes.screen;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zebra.recipes.App;
import com.zebra.recipes.Debug;
import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.Values;
import com.zebra.recipes.adapter.DrawerAdapter;
import com.zebra.recipes.adapter.HomeCountryAdapter;
import com.zebra.recipes.adapter.HomePagerAdapter;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.mail.AppShareMail;
import com.zebra.recipes.mail.FeedBackMail;
import com.zebra.recipes.marketing.MarketingCommon;
import com.zebra.recipes.model.CountryManager;
import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.object.DrawerItem;
import com.zebra.recipes.utils.DeviceUtils;
import com.zebra.recipes.utils.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActionBarActivity {

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout drawerLayout;
    private ListView lvAction;
    private ListView lvCountry;

    private List<DrawerItem> listDrawerItem;
    private DrawerAdapter drawerAdapter;
    private HomeCountryAdapter adapterCountry;

    private SearchView searchView;
    private HomePagerAdapter adapterHomePager;

    private ActionBar actionBar;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager viewPager;

    /**
     * One entry per pager tab; the colorizer looks entries up by tab position, so the list needs
     * an entry for every page the pager adapter exposes.
     */
    private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();

    private MainActionBarActivity thisActivity;

    /**
     * Set by a first back press and cleared by a delayed runnable 2000 ms later, so only a second
     * press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    
    MarketingCommon marketingCommon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // All three tabs share the same indicator colour and a grey divider.
        mTabs.add(new SamplePagerItem(getResources().getColor(R.color.action_bar_background), Color.GRAY));
        mTabs.add(new SamplePagerItem(getResources().getColor(R.color.action_bar_background), Color.GRAY));
        mTabs.add(new SamplePagerItem(getResources().getColor(R.color.action_bar_background), Color.GRAY));

        DeviceUtils device = new DeviceUtils(this);
        // The width in dip is divided by 137.5 and truncated. For example, 360 dip gives 2.61, so
        // 2 columns; 600 dip gives 4.36, so 4 columns.
        Values.numColumnsStore = (int) (device.getWidthDip() / 137.5F);
        new MyFoodManager().init();

        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_home);
        thisActivity = this;

        super.setDrawerWidth(findViewById(R.id.layout_listview_left));

        // DRAWER LAYOUT
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_home);
        lvAction = (ListView) findViewById(R.id.lv_home_left);
        lvCountry = (ListView) findViewById(R.id.lv_country_left);
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // setupDrawer and setupCountry use lvAction and lvCountry, so both views must be looked up
        // first.
        setupDrawer();
        setupCountry();

        adapterHomePager = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterHomePager);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The pager already has its adapter here, which the tab strip needs to build one tab per
        // page.
        mSlidingTabLayout.setViewPager(viewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return mTabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }

        });
	
        // The page listener is registered on the tab strip, not on the pager directly, after
        // setViewPager has linked the two.
        setOnPageChangeListener();

        // SETTING ACTION BAR
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The same title is restored in onDrawerClosed, after the open drawer replaces it with
        // "Countries".
        actionBar.setTitle(Values.ACTION_BAR_TITLE + " - " + CountryManager.getCurrentCountryName());

        // SETTING DrawerToggle
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                actionBar.setTitle(Values.ACTION_BAR_TITLE + " - " + CountryManager.getCurrentCountryName());
                // Rebuilds the options menu so onCreateOptionsMenu runs again whenever the drawer
                // opens or closes.
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {

                actionBar.setLogo(R.drawable.icon);
                actionBar.setTitle("Countries");
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        
	// A use count of 1 or less opens tab 1; a count of 2 or more opens tab 0.
	if(MarketingCommon.USE_APP_COUNT <= 1) {
	    viewPager.setCurrentItem(1);
        } else {
    	viewPager.setCurrentItem(0);
        }

        /** LOAD_ADS **/
        super.loadAds(true);
        
		// INITIALIZE FOR MARKETING ACTIONS
	MarketingCommon.homeActivity = this;
		// The static reference lets MarketingCommon reach this activity; the alarm set up next is
		// destroyed only on the confirmed back press.
		marketingCommon = new MarketingCommon();
		
		marketingCommon.setupMarketingAlarmManager();
	Debug.log("USE_APP_COUNT", MarketingCommon.USE_APP_COUNT);
		
		// The interstitial is loaded at start only from the fourth counted use onward.
		if (MarketingCommon.USE_APP_COUNT >= 4)
	    super.loadInterstitialAd();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore makes the drawer indicator match whether the drawer was left
        // open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection goes to the toggle, which handles only the home button; the search
        // item works through its own SearchView.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void setOnPageChangeListener() {
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	    @Override
	    public void onPageSelected(int position) {
		// Tab 0 requests an interstitial only when the database holds at least one download; tab 1
		// requests one unconditionally with different arguments.
		if(position == 0) {
		    DatabaseManager db = new DatabaseManager(App.getContext());
		    int countDownload = db.countDownload();
		    // The database is closed immediately after the count, so no handle stays open across
		    // page changes.
		    db.close();
		    if(countDownload > 0) {
			thisActivity.tryLoadInterstitialAd(3, MarketingCommon.ONE_MINUTE);
		    }
		} else if(position == 1) {
		    thisActivity.tryLoadInterstitialAd(3, 180);
		}
	    }
	    
	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
		
	    }
            
        });
    }

    private void setupCountry() {
	adapterCountry = new HomeCountryAdapter(this);
	lvCountry.setAdapter(adapterCountry);
	// Scrolls the country list to the current country's row, or to the first row when there is no
	// match.
	lvCountry.setSelection(getPosition());
    }

    private void setupDrawer() {
        listDrawerItem = new ArrayList<DrawerItem>();

        listDrawerItem.add(new DrawerItem("Rate this App", R.drawable.ic_action_rate_app,
                DrawerItem.textAppearanceMedium, true, DrawerItem.backgroundWhite));
        listDrawerItem.add(new DrawerItem("Feedback", R.drawable.ic_action_feedback,
                DrawerItem.textAppearanceMedium, true, DrawerItem.backgroundWhite));
        listDrawerItem.add(new DrawerItem("Tell a Friend", R.drawable.ic_action_friend_share,
                DrawerItem.textAppearanceMedium, true, DrawerItem.backgroundWhite));
        listDrawerItem.add(new DrawerItem("All our Apps", R.drawable.ic_google_play_store2,
                DrawerItem.textAppearanceMedium, true, DrawerItem.backgroundWhite));

        // A title-only header row separating the four actions from the country list.
        listDrawerItem.add(new DrawerItem("COUNTRIES"));

        drawerAdapter = new DrawerAdapter(this, R.layout.item_custom_drawer, listDrawerItem);
        lvAction.setAdapter(drawerAdapter);
        // Clicks are forwarded by position, so the order of the adds above fixes which case in
        // selectDrawerItem runs.
        lvAction.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Positions 0 to 3 match the first four entries added in setupDrawer; any other position,
     * including the header at 4, does nothing.
     */
    private void selectDrawerItem(int position) {
        switch (position) {
            case 0:
                try {
                    // Tries the store app's URI first and, if no activity handles it, falls back
                    // to the web store link with the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + MarketingCommon.PACKAGE_NAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(MarketingCommon.STORE_LINK
                                    + MarketingCommon.PACKAGE_NAME)));
                }
                drawerLayout.closeDrawers();
                break;
            case 1:
                FeedBackMail feedback = new FeedBackMail(this);
                feedback.feedbackfunction();
                drawerLayout.closeDrawers();
                break;
            case 2:
                AppShareMail share = new AppShareMail(this);
                share.share();
                drawerLayout.closeDrawers();
                break;
            case 3:
                try {
                    // Same store-app-then-web fallback, here as a publisher search.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Example Apps")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:Example Apps")));
                }
                drawerLayout.closeDrawers();
                break;
        }
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only items whose getTitle() returns null are acted on; other rows ignore the click.
            DrawerItem item = listDrawerItem.get(position);
            if (item.getTitle() == null) {
                selectDrawerItem(position);
            }
        }
    }

    @Override
    public void changeCountry() {
	// After a country switch the pager jumps to tab 1 and is told its data changed so its pages
	// refresh, then the drawer closes.
	viewPager.setCurrentItem(1);
	adapterHomePager.notifyDataSetChanged();
        drawerLayout.closeDrawers();

        super.tryLoadInterstitialAd(3, 180);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_activity, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Binds the view to the searchable configuration declared for this activity's component,
        // so submitted queries go through the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // search_src_text is the SearchView's inner text field, cast here so its hint and text
        // colours can be set.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);

        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.searchview_hint_text_color));
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));

        // setting listener for action when user press "search" button
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Debug.log("onQueryTextSubmit", query);
                // Returning false leaves the SearchView's default handling in place, so the query
                // is still submitted to the searchable activity.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Debug.log("onQueryTextChange", newText);
                // Only logs each keystroke; returning false keeps the default suggestion
                // behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Immutable pair of tab colours, read by the tab colorizer set up in onCreate.
     */
    static class SamplePagerItem {
        private final int mIndicatorColor;
        private final int mDividerColor;

        SamplePagerItem(int indicatorColor, int dividerColor) {
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        int getIndicatorColor() {
            return mIndicatorColor;
        }

        int getDividerColor() {
            return mDividerColor;
        }
    }
    
    /**
     * A linear scan for the index of the country whose parameter equals CountryManager.theCountry.
     * For example, a match on the third entry returns 2, and no match returns 0. theCountry must
     * be non-null, since equals is called on it.
     */
    private int getPosition() {
	for(int i=0; i<CountryManager.listCountry.size(); i++) {
	    if(CountryManager.theCountry.equals(
		    CountryManager.listCountry.get(i).getCountryParameter())) {
		return i;
	    }
	}
	return 0;
    }

    @Override
    public void onBackPressed() {
	// On the second press within the window, the marketing alarm is destroyed before the default
	// back handling finishes the activity.
	if (doubleBackToExitPressedOnce) {
	    marketingCommon.destroyMarketingAlarmManager();
	    super.onBackPressed();
	} else {
	    doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
	    // The Handler is created on the main thread, so the reset runs there 2000 ms later.
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    doubleBackToExitPressedOnce = false;
		}
	    }, 2000);
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The flag is set elsewhere and cleared here before the request, so each return from the
	// recipes screen makes at most one interstitial request.
	if(MarketingCommon.isBackFromRecipesActivity) {
	    MarketingCommon.isBackFromRecipesActivity = false;
	    super.tryLoadInterstitialAd(3, 120);
	}
    }
}

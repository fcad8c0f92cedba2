/*
 * Shows the shared favorites list FavoriteManager.listFavorites as swipeable pages, starting at
 * the index passed in the intent. It sets up the action bar and ads. Each page change triggers an
 * interstitial ad attempt through the inherited tryLoadInterstitialAd.
 */
package com.zebra.recipes.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.zebra.recipes.Debug;
import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.Values;
import com.zebra.recipes.adapter.FavoriteDetailPagerAdapter;
import com.zebra.recipes.model.FavoriteManager;

public class FavoriteDetailActivity extends MainActionBarActivity {
    private ViewPager viewPagerFavoriteDetail;
    private int itemPosition;
    private ActionBar actionBar;

    /**
     * Keeps a reference to the activity so the anonymous page listener can call its inherited ad
     * methods.
     */
    private MainActionBarActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_favorite_detail);

	thisActivity = this;

	viewPagerFavoriteDetail = (ViewPager) findViewById(R.id.pager_recipe_detail);
	// Falls back to the first page when the FAVORITE_KEY extra is absent.
	itemPosition = getIntent().getIntExtra("FAVORITE_KEY", 0);

	viewPagerFavoriteDetail.setAdapter(new FavoriteDetailPagerAdapter(
		getSupportFragmentManager(), FavoriteManager.listFavorites));
	// Must follow setAdapter so the pager has pages to move to. It also runs before the listener
	// is attached, so opening on this page does not count as a page selection.
	viewPagerFavoriteDetail.setCurrentItem(itemPosition);

	// SETTING ACTION BAR
	actionBar = getSupportActionBar();
	actionBar.setHomeButtonEnabled(true);
	actionBar.setDisplayShowTitleEnabled(true);
	actionBar.setTitle(Values.ACTION_BAR_TITLE);

	setOnPageChangeListener();

	super.loadAds(true);
    }

    private void setOnPageChangeListener() {
	viewPagerFavoriteDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageSelected(int position) {
		Debug.log("call", "onPageSelected");

		// Called on every page change. The numeric arguments are passed through to the inherited
		// method unchanged.
		thisActivity.tryLoadInterstitialAd(3, 240);

	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset,
		    int positionOffsetPixels) {

	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {

	    }
	});
    }

}

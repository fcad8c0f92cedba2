/*
 * Pages through recipe details from RecipesManager, using the search results or the category's
 * full list as the IS_SEARCH_KEY extra says, and opens at the RECIPE_POSITION_KEY page. On back it
 * raises a MarketingCommon flag that RecipesActivity reads on resume to try an interstitial.
 */
package com.zebra.recipes.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.Values;
import com.zebra.recipes.adapter.RecipeDetailPagerAdapter;
import com.zebra.recipes.marketing.MarketingCommon;
import com.zebra.recipes.model.RecipesManager;

public class RecipeDetailActivity extends MainActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_favorite_detail);

	ViewPager viewPagerRecipeDetail = (ViewPager) findViewById(R.id.pager_recipe_detail);
	boolean isSearch = getIntent().getBooleanExtra("IS_SEARCH_KEY", false);
	// The position sent must index the same list chosen here; RecipesActivity always sends each
	// position with its matching flag.
	viewPagerRecipeDetail.setAdapter(new RecipeDetailPagerAdapter(getSupportFragmentManager(),
		isSearch ? RecipesManager.listSearchRecipes : RecipesManager.listRecipes));
	viewPagerRecipeDetail.setCurrentItem(getIntent().getIntExtra("RECIPE_POSITION_KEY", 0));

	// SETTING ACTION BAR
	ActionBar actionBar = getSupportActionBar();
	actionBar.setHomeButtonEnabled(true);
	actionBar.setDisplayShowTitleEnabled(true);
	actionBar.setTitle(Values.ACTION_BAR_TITLE);
    }

    @Override
    public void onBackPressed() {
	// Set before super so the flag is already true when the previous activity resumes.
	MarketingCommon.isBackFromRecipeDetailActivity = true;
	super.onBackPressed();
    }
}

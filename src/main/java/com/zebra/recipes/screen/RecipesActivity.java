/*
 * Fills a grid from RecipesManager.listRecipes after getData loads it. While search text is
 * present, the matches fill a list that replaces the grid, and empty text brings the grid back. A
 * tap in either view opens RecipeDetailActivity with an index into the matching list and a flag
 * naming that list. On back it raises a flag for the previous screen, and on resuming after a
 * detail screen it may show an interstitial.
 */
package com.zebra.recipes.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.adapter.HorizontalRecipesAdapter;
import com.zebra.recipes.adapter.RecipesAdapter;
import com.zebra.recipes.marketing.MarketingCommon;
import com.zebra.recipes.model.RecipesManager;
import com.zebra.recipes.object.RecipeObject;

/*
 * The recipes of the category chosen in My Food; the search box filters them by title
 */
public class RecipesActivity extends MainActionBarActivity {

    private GridView gvRecipes;
    private ListView lvSearchRecipes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_recipes);
	// RecipesManager.selectedCat must already be set when this screen opens.
	getSupportActionBar().setTitle(RecipesManager.selectedCat.getTitle());

	gvRecipes = (GridView) findViewById(R.id.gv_recipes);
	lvSearchRecipes = (ListView) findViewById(R.id.lv_search_recipes);

	// getData fills listRecipes, so it must run before the grid adapter is built on that list.
	RecipesManager.getData();
	gvRecipes.setAdapter(new RecipesAdapter(this, RecipesManager.selectedCat,
		RecipesManager.listRecipes));
	gvRecipes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped object is mapped back to its index in RecipesManager's list rather than using
		// the grid position.
		openRecipeDetail(RecipesManager.getItemPosition(
			(RecipeObject) parent.getItemAtPosition(position)), false);
	    }
	});
	lvSearchRecipes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		openRecipeDetail(RecipesManager.getSearchItemPosition(
			(RecipeObject) parent.getItemAtPosition(position)), true);
	    }
	});
    }

    /**
     * Position and isSearch travel together so the detail screen picks the same list the position
     * came from.
     */
    private void openRecipeDetail(int position, boolean isSearch) {
	Intent intent = new Intent(this, RecipeDetailActivity.class);
	intent.putExtra("RECIPE_POSITION_KEY", position);
	intent.putExtra("IS_SEARCH_KEY", isSearch);
	startActivity(intent);
    }

    private void search(String key) {
	// Text of only spaces counts as empty; e.g. "  " brings the grid back.
	if (key.trim().length() == 0) {
	    lvSearchRecipes.setVisibility(View.GONE);
	    gvRecipes.setVisibility(View.VISIBLE);
	} else {
	    // Fills listSearchRecipes; a new adapter is set for every search.
	    RecipesManager.getSearchRecipes(key.trim());
	    lvSearchRecipes.setAdapter(new HorizontalRecipesAdapter(this,
		    RecipesManager.selectedCat, RecipesManager.listSearchRecipes));
	    gvRecipes.setVisibility(View.GONE);
	    lvSearchRecipes.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_home_activity, menu);
	SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
		.findItem(R.id.action_search));
	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	    @Override
	    public boolean onQueryTextSubmit(String query) {
		search(query);
		return true;
	    }

	    @Override
	    public boolean onQueryTextChange(String newText) {
		// Every text change searches, so results update while typing, not only on submit.
		search(newText);
		return true;
	    }
	});
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
	MarketingCommon.isBackFromRecipesActivity = true;
	super.onBackPressed();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The flag is cleared first so a later resume does not retry; the ad then needs at least 3
	// uses and 120 counted seconds.
	if (MarketingCommon.isBackFromRecipeDetailActivity) {
	    MarketingCommon.isBackFromRecipeDetailActivity = false;
	    super.tryLoadInterstitialAd(3, 120);
	}
    }
}

/*
 * Keeps two static recipe lists. getData fills the full list and getSearchRecipes fills one loaded
 * with a search key, each through a database connection that is closed after the read. Both loads
 * pass the current selectedCat, so changing it takes effect only on the next load. Each position
 * lookup searches only its own list as last loaded.
 */
package com.zebra.recipes.model;

import com.zebra.recipes.App;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.object.RecipeObject;

import java.util.ArrayList;
import java.util.List;

public class RecipesManager {
	
	public static List<RecipeObject> listRecipes = new ArrayList<RecipeObject>();
	public static List<RecipeObject> listSearchRecipes = new ArrayList<RecipeObject>();
	public static CategoryObject selectedCat;
	
	public static void getData() {
		listRecipes = new ArrayList<RecipeObject>();
		DatabaseManager db = new DatabaseManager(App.getContext());
		listRecipes.addAll(db.getAllRecipes(RecipesManager.selectedCat));
		db.close();
	}
	
	public static int getItemPosition(RecipeObject recipe) {
		return listRecipes.indexOf(recipe);
	}

	public static void getSearchRecipes(String key) {
		// The search list is replaced, not cleared, so listRecipes is left untouched by a search.
		listSearchRecipes = new ArrayList<RecipeObject>();
		DatabaseManager db = new DatabaseManager(App.getContext());
		listSearchRecipes.addAll(db.getAllRecipes(RecipesManager.selectedCat, key));
		db.close();
	}

	public static int getSearchItemPosition(RecipeObject recipe) {
		return listSearchRecipes.indexOf(recipe);
	}
}

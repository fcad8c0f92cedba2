/*
 * Caches favorites in a static list that getData rebuilds from the database; getItemPosition
 * searches that list, so it sees only what the last getData loaded.
 */
package com.zebra.recipes.model;

import com.zebra.recipes.App;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.object.FavoriteObject;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {
	
	public static List<FavoriteObject> listFavorites = new ArrayList<FavoriteObject>();
	
	public static void getData() {
		listFavorites = new ArrayList<FavoriteObject>();
		DatabaseManager db = new DatabaseManager(App.getContext());
		listFavorites.addAll(db.getAllFavorites());
		db.close();
	}
	
	public static int getItemPosition(FavoriteObject favorite) {
		// Returns -1 when the favorite is absent, matching by equals.
		return listFavorites.indexOf(favorite);
	}
	
}

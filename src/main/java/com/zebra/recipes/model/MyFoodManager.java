/*
 * Loads foods and then downloads from the database into one static category list, kept next to a
 * shared adapter field.
 */
package com.zebra.recipes.model;

import com.zebra.recipes.App;
import com.zebra.recipes.adapter.MyFoodAdapter;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.object.CategoryObject;

import java.util.ArrayList;
import java.util.List;

public class MyFoodManager {

    /**
     * Both groups of codes reuse -1, 1 and 2, so a value alone does not tell which group it came
     * from.
     */
    public static int NONE_DOWNLOAD_DB_MY_FOOD_DB = -1;
    public static int IN_DOWNLOAD_DB = 1;
    public static int IN_MY_FOOD_DB = 2;
    public static int NONE_DOWNLOADING_EXTRACTING = -1;
    public static int ON_DOWNLOADING = 1;
    public static int ON_EXTRACTING = 2;

    public static List<CategoryObject> listMyFood = new ArrayList<CategoryObject>();
    public static MyFoodAdapter adapter;

    /**
     * This is an instance method, though it only fills static state.
     */
    public void init() {
        listMyFood = new ArrayList<CategoryObject>();
        DatabaseManager db = new DatabaseManager(App.getContext());
        listMyFood.addAll(db.getAllFoods());
        listMyFood.addAll(db.getAllDownloads());
        db.close();
    }

}

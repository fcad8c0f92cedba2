/*
 * Keeps the app's local records in SQLite: installed foods, foods being downloaded and favorite
 * recipes live in one helper-managed database, while each food's recipes are read from a separate
 * per-food database file on external storage. The Context constructor opens one writable
 * connection and stores it in a field, and every table method reuses it until close() releases it.
 * Rows map to and from CategoryObject, RecipeObject and FavoriteObject through the column-name
 * constants. Each food read back is tagged with a MyFoodManager status that records which table it
 * came from. Removing an installed food also clears its favorites, and it does so first.
 */
package com.zebra.recipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.object.FavoriteObject;
import com.zebra.recipes.object.RecipeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper implements IDatabaseManager {

    /**
     * File name of the helper-managed database; a different name would open a new, empty database.
     */
    private static final String DATABASE_NAME = "DATABASE_RECIPES";
    /**
     * Schema version passed to the helper; raising it runs onUpgrade, which drops every table and
     * its rows.
     */
    private static final int DATABASE_VERSION = 1;

    // Recipe data table name
    public static final String TABLE_DATA = "Data";

    // Data Table Columns names
    public static final String DATA_ID_COL = "ID";
    /**
     * Columns of the Data table inside each per-food database file; this helper never creates that
     * table and only reads it in the getAllRecipes methods.
     */
    public static final String DATA_TITLE_COL = "Title";
    public static final String DATA_THUMBNAIL_COL = "Thumbnail";
    public static final String DATA_INGREDIENT_COL = "ThanhPhan";
    public static final String DATA_DIRECTION_COL = "CachNau";
    public static final String DATA_IMAGE_COL = "AnhMinhHoa";

    /**
     * Table of installed foods, keyed by the food id.
     */
    public static final String TABLE_MY_FOOD = "TABLE_MY_FOOD";
    // MY_FOOD Table Columns names
    public static final String MY_FOOD_ID_COL = "id";
    public static final String MY_FOOD_TITLE_COL = "title";
    public static final String MY_FOOD_NUMBER_RECIPE_COL = "number_recipes";
    public static final String MY_FOOD_DESCRIPTION_COL = "description";
    public static final String MY_FOOD_THUMBNAIL_COL = "thumbnail";
    public static final String MY_FOOD_DATA_URL_COL = "data_url";
    public static final String MY_FOOD_IMAGE_URL_COL = "image_url";

    // Download table name
    public static final String TABLE_DOWNLOAD = "TABLE_DOWNLOAD";
    // Download Table Columns names
    public static final String DOWNLOAD_ID_COL = "id";
    /**
     * Download columns mirror the my-food columns one for one, so a CategoryObject is written to
     * and read from either table the same way.
     */
    public static final String DOWNLOAD_TITLE_COL = "title";
    public static final String DOWNLOAD_NUMBER_RECIPE_COL = "number_recipes";
    public static final String DOWNLOAD_DESCRIPTION_COL = "description";
    public static final String DOWNLOAD_THUMBNAIL_COL = "thumbnail";
    public static final String DOWNLOAD_DATA_URL_COL = "data_url";
    public static final String DOWNLOAD_IMAGE_URL_COL = "image_url";

    /**
     * Favorites store a full copy of each recipe's text, so they can be listed without opening any
     * per-food database file.
     */
    public static final String TABLE_FAVORITE = "TABLE_FAVORITE";
    // Favorite Table Columns names
    public static final String FAVORITE_TITLE_COL = "Title";
    public static final String FAVORITE_THUMBNAIL_COL = "Thumbnail";
    public static final String FAVORITE_INGREDIENT_COL = "ThanhPhan";
    public static final String FAVORITE_DIRECTION_COL = "CachNau";
    public static final String FAVORITE_IMAGE_COL = "AnhMinhHoa";
    /**
     * DATA_ID together with CAT_ID identifies a favorite; no key or unique constraint is declared,
     * so inserting the same pair twice stores two rows.
     */
    public static final String FAVORITE_DATA_ID_COL = "DATA_ID";
    public static final String FAVORITE_CAT_ID_COL = "CAT_ID";

    /**
     * The DDL is built once, at class load; %1$s is the table name and %2$s to %8$s are the
     * columns in order, so the id column becomes "id integer primary key", which SQLite uses as
     * the rowid.
     */
    private static final String CREATE_TABLE_MY_FOOD = String.format(
            "create table %1$s (%2$s integer primary key, %3$s text, %4$s integer, %5$s text, %6$s text, %7$s text, %8$s text)",
            TABLE_MY_FOOD, MY_FOOD_ID_COL, MY_FOOD_TITLE_COL, MY_FOOD_NUMBER_RECIPE_COL, MY_FOOD_DESCRIPTION_COL,
            MY_FOOD_THUMBNAIL_COL, MY_FOOD_DATA_URL_COL, MY_FOOD_IMAGE_URL_COL);

    private static final String CREATE_TABLE_DOWNLOAD = String.format(
            "create table %1$s (%2$s integer primary key, %3$s text, %4$s integer, %5$s text, %6$s text, %7$s text, %8$s text)",
            TABLE_DOWNLOAD, DOWNLOAD_ID_COL, DOWNLOAD_TITLE_COL, DOWNLOAD_NUMBER_RECIPE_COL, DOWNLOAD_DESCRIPTION_COL,
            DOWNLOAD_THUMBNAIL_COL, DOWNLOAD_DATA_URL_COL, DOWNLOAD_IMAGE_URL_COL);

    /**
     * Unlike the other two tables, no column here is a primary key.
     */
    private static final String CREATE_TABLE_FAVORITE = String.format(
            "create table %1$s (%2$s text, %3$s text, %4$s text, %5$s text, %6$s text, %7$s integer, %8$s integer)",
            TABLE_FAVORITE, FAVORITE_TITLE_COL, FAVORITE_THUMBNAIL_COL, FAVORITE_INGREDIENT_COL,
            FAVORITE_DIRECTION_COL, FAVORITE_IMAGE_COL, FAVORITE_DATA_ID_COL, FAVORITE_CAT_ID_COL);

    /**
     * Connection shared by all table methods; only the Context constructor assigns it.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Hands name, factory and version straight to the helper and leaves sqLiteDatabase unassigned,
     * which the table methods and close() all read.
     */
    public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this once, when the database file is first created, and it makes all
        // three tables in one pass.
        db.execSQL(CREATE_TABLE_MY_FOOD);
        db.execSQL(CREATE_TABLE_DOWNLOAD);
        db.execSQL(CREATE_TABLE_FAVORITE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards installed, download and favorite rows alike, then recreates
        // the tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_FOOD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }

    /**
     * Opening the writable database here runs onCreate or onUpgrade at once, so the table methods
     * can be called right after construction; it throws if the database cannot be opened.
     */
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = this.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // The cached connection is closed before the helper's own close runs.
        sqLiteDatabase.close();
        super.close();
    }

    /**
     * Add new food
     *
     * @param cat
     * @return
     */
    public long addFood(CategoryObject cat) {
        // insert returns the new rowid, which equals cat.getId() because id is the integer primary
        // key, or -1 if the insert fails, for example when that id is already stored.
        ContentValues value = new ContentValues();
        value.put(MY_FOOD_ID_COL, cat.getId());
        value.put(MY_FOOD_TITLE_COL, cat.getTitle());
        value.put(MY_FOOD_NUMBER_RECIPE_COL, cat.getRecipeCount());
        value.put(MY_FOOD_DESCRIPTION_COL, cat.getDescription());
        value.put(MY_FOOD_THUMBNAIL_COL, cat.getThumbnail());
        value.put(MY_FOOD_DATA_URL_COL, cat.getDataUrl());
        value.put(MY_FOOD_IMAGE_URL_COL, cat.getImageUrl());
        return sqLiteDatabase.insert(TABLE_MY_FOOD, null, value);
    }

    /**
     * Get all foods which are installed by users
     *
     * @return
     */
    public List<CategoryObject> getAllFoods() {
        List<CategoryObject> rtn = new ArrayList<>();
        String sql = String.format("select * from %1$s", TABLE_MY_FOOD);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    CategoryObject food = new CategoryObject();
                    // Columns are looked up by name, so "select *" works whatever the column
                    // order.
                    food.setId(c.getInt(c.getColumnIndex(MY_FOOD_ID_COL)));
                    food.setTitle(c.getString(c.getColumnIndex(MY_FOOD_TITLE_COL)));
                    food.setRecipeCount(c.getInt(c.getColumnIndex(MY_FOOD_NUMBER_RECIPE_COL)));
                    food.setDescription(c.getString(c.getColumnIndex(MY_FOOD_DESCRIPTION_COL)));
                    food.setThumbnail(c.getString(c.getColumnIndex(MY_FOOD_THUMBNAIL_COL)));
                    food.setDataUrl(c.getString(c.getColumnIndex(MY_FOOD_DATA_URL_COL)));
                    food.setImageUrl(c.getString(c.getColumnIndex(MY_FOOD_IMAGE_URL_COL)));
                    // Each food is marked as coming from the installed table, unlike the foods
                    // read in getAllDownloads.
                    food.setDownloadStatus(MyFoodManager.IN_MY_FOOD_DB);
                    rtn.add(food);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // A read error keeps the rows already added, so the caller gets a partial list instead
            // of an exception.
            e.printStackTrace();
        } finally {
            // The cursor is closed whether reading succeeds or fails.
            c.close();
        }
        return rtn;
    }

    /**
     * delete a food by its id
     *
     * @param idCat
     */
    public void deleteFoodById(int idCat) {
        // Favorites are deleted before the food row, so no favorite is left pointing at the
        // removed category id.
        deleteFavoriteById(idCat);
        sqLiteDatabase.delete(TABLE_MY_FOOD, MY_FOOD_ID_COL + "=" + idCat, null);
    }

    /**
     * check if exists an installed food by its id
     *
     * @param idCat
     * @return
     */
    public boolean existMyFood(int idCat) {
        boolean exists = false;
        // The id is written into the SQL text, and "select 1" only counts the matches; for id 7
        // the query is "select 1 from TABLE_MY_FOOD where id = 7".
        String sql = String.format("select 1 from %1$s where %2$s = %3$s", TABLE_MY_FOOD, MY_FOOD_ID_COL, String.valueOf(idCat));
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        // Any count above zero means the food is installed; the cursor is closed on both branches.
        if (c.getCount() <= 0) {
            c.close();
        } else {
            c.close();
            exists = true;
        }
        return exists;
    }

    /**
     * add a download food
     * @param cat
     * @return
     */
    public long addDownload(CategoryObject cat) {
        // Uses the same mapping as addFood, but into the download table; it returns -1 when that
        // id is already present.
        ContentValues value = new ContentValues();
        value.put(DOWNLOAD_ID_COL, cat.getId());
        value.put(DOWNLOAD_TITLE_COL, cat.getTitle());
        value.put(DOWNLOAD_NUMBER_RECIPE_COL, cat.getRecipeCount());
        value.put(DOWNLOAD_DESCRIPTION_COL, cat.getDescription());
        value.put(DOWNLOAD_THUMBNAIL_COL, cat.getThumbnail());
        value.put(DOWNLOAD_DATA_URL_COL, cat.getDataUrl());
        value.put(DOWNLOAD_IMAGE_URL_COL, cat.getImageUrl());
        return sqLiteDatabase.insert(TABLE_DOWNLOAD, null, value);
    }

    /***
     * get all being download foods
     * @return
     */
    public List<CategoryObject> getAllDownloads(){
        List<CategoryObject> rtn = new ArrayList<>();
        String sql = String.format("select * from %1$s", TABLE_DOWNLOAD);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    CategoryObject food = new CategoryObject();
                    food.setId(c.getInt(c.getColumnIndex(DOWNLOAD_ID_COL)));
                    food.setTitle(c.getString(c.getColumnIndex(DOWNLOAD_TITLE_COL)));
                    food.setRecipeCount(c.getInt(c.getColumnIndex(DOWNLOAD_NUMBER_RECIPE_COL)));
                    food.setDescription(c.getString(c.getColumnIndex(DOWNLOAD_DESCRIPTION_COL)));
                    food.setThumbnail(c.getString(c.getColumnIndex(DOWNLOAD_THUMBNAIL_COL)));
                    food.setDataUrl(c.getString(c.getColumnIndex(DOWNLOAD_DATA_URL_COL)));
                    food.setImageUrl(c.getString(c.getColumnIndex(DOWNLOAD_IMAGE_URL_COL)));
                    // Each food is marked as coming from the download table.
                    food.setDownloadStatus(MyFoodManager.IN_DOWNLOAD_DB);
                    rtn.add(food);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return rtn;
    }

    /**
     *  delete a download food by its id
     * @param id
     */
    public void deleteDownloadById(int id){
        // Only the download row is removed; any installed row and favorites for the same id are
        // kept.
        sqLiteDatabase.delete(TABLE_DOWNLOAD, DOWNLOAD_ID_COL + "=" + id, null);
    }

    /**
     * check if there exists a download food by its id
     *
     * @param idCat
     * @return
     */
    public boolean existDownload(int idCat) {
        boolean exists = false;
        // Same count-only check as existMyFood, run against the download table.
        String sql = String.format("select 1 from %1$s where %2$s = %3$s", TABLE_DOWNLOAD, DOWNLOAD_ID_COL, String.valueOf(idCat));
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c.getCount() <= 0) {
            c.close();
        } else {
            c.close();
            exists = true;
        }
        return exists;
    }

    /**
     *
     * @return How many downloads are being download
     */
    public int countDownload() {
        int count;
        // The count is the cursor's row count, taken without iterating; an empty table gives 0.
        String sql = String.format("select %1$s from %2$s", DOWNLOAD_ID_COL, TABLE_DOWNLOAD);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Gets all recipes of a food by its id
     *
     * @param cat
     * @return
     */
    public List<RecipeObject> getAllRecipes(CategoryObject cat) {
        List<RecipeObject> rtn = new ArrayList<>();
        // Builds the per-food database path as external storage root +
        // "/ZebraRecipe/data/<id>/<id>.db", so id 12 gives ".../ZebraRecipe/data/12/12.db".
        File dbFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZebraRecipe/data" + "/" + cat.getId(), String.valueOf(cat.getId()) + ".db");
        // When no file exists at this path, openOrCreateDatabase creates an empty database rather
        // than reporting that it is missing.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        String sql = String.format("select * from %1$s", TABLE_DATA);
        Cursor c = db.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    RecipeObject recipe = new RecipeObject();
                    recipe.setId(c.getInt(c.getColumnIndex(DATA_ID_COL)));
                    recipe.setTitle(c.getString(c.getColumnIndex(DATA_TITLE_COL)));
                    recipe.setThumbnail(c.getString(c.getColumnIndex(DATA_THUMBNAIL_COL)));
                    recipe.setIngredient(c.getString(c.getColumnIndex(DATA_INGREDIENT_COL)));
                    recipe.setDirection(c.getString(c.getColumnIndex(DATA_DIRECTION_COL)));
                    recipe.setImages(c.getString(c.getColumnIndex(DATA_IMAGE_COL)));
                    rtn.add(recipe);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            // The per-food database is opened on every call and closed here, separate from the
            // shared connection.
            db.close();
        }
        return rtn;
    }

    /**
     * Gets the recipes of a food whose title contains the given key
     *
     * @param cat
     * @param key
     * @return
     */
    public List<RecipeObject> getAllRecipes(CategoryObject cat, String key) {
        List<RecipeObject> rtn = new ArrayList<>();
        File dbFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZebraRecipe/data" + "/" + cat.getId(), String.valueOf(cat.getId()) + ".db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // The key is bound as a parameter and wrapped in %, which makes this a substring match:
        // key "soup" becomes "%soup%", and an empty key matches every title. SQLite's LIKE ignores
        // case for ASCII letters by default.
        String sql = "select * from " + TABLE_DATA + " where " + DATA_TITLE_COL + " like ?";
        Cursor c = db.rawQuery(sql, new String[]{"%" + key + "%"});
        try {
            if (c.moveToFirst()) {
                do {
                    RecipeObject recipe = new RecipeObject();
                    recipe.setId(c.getInt(c.getColumnIndex(DATA_ID_COL)));
                    recipe.setTitle(c.getString(c.getColumnIndex(DATA_TITLE_COL)));
                    recipe.setThumbnail(c.getString(c.getColumnIndex(DATA_THUMBNAIL_COL)));
                    recipe.setIngredient(c.getString(c.getColumnIndex(DATA_INGREDIENT_COL)));
                    recipe.setDirection(c.getString(c.getColumnIndex(DATA_DIRECTION_COL)));
                    recipe.setImages(c.getString(c.getColumnIndex(DATA_IMAGE_COL)));
                    rtn.add(recipe);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // As in the other readers, an error returns whatever matches were collected before it.
            e.printStackTrace();
        } finally {
            c.close();
            db.close();
        }
        return rtn;
    }

    /***
     * Gets all favorite recipes up to now
     * @return
     */
    public List<FavoriteObject> getAllFavorites() {
        List<FavoriteObject> rtn = new ArrayList<>();
        String sql = String.format("select * from %1$s", TABLE_FAVORITE);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    FavoriteObject fav = new FavoriteObject();
                    fav.setTitle(c.getString(c.getColumnIndex(FAVORITE_TITLE_COL)));
                    fav.setThumbnail(c.getString(c.getColumnIndex(FAVORITE_THUMBNAIL_COL)));
                    fav.setIngredient(c.getString(c.getColumnIndex(FAVORITE_INGREDIENT_COL)));
                    fav.setDirection(c.getString(c.getColumnIndex(FAVORITE_DIRECTION_COL)));
                    fav.setImages(c.getString(c.getColumnIndex(FAVORITE_IMAGE_COL)));
                    // DATA_ID and CAT_ID go back into the object, which lets a favorite point back
                    // to its food and recipe.
                    fav.setIdRecipe(c.getInt(c.getColumnIndex(FAVORITE_DATA_ID_COL)));
                    fav.setIdCat(c.getInt(c.getColumnIndex(FAVORITE_CAT_ID_COL)));
                    rtn.add(fav);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return rtn;
    }

    /**
     * tells if a recipe of a food is added in favorite list
     * @param idCat
     * @param idRecipe
     * @return
     */
    public boolean existFavorite(int idCat, int idRecipe) {
        boolean exists = false;
        // Note the argument order: DATA_ID is compared with idRecipe and CAT_ID with idCat, so (3,
        // 15) yields "... where DATA_ID = 15 and CAT_ID = 3".
        String sql = String.format("select 1 from %1$s where %2$s = %3$s and %4$s = %5$s", TABLE_FAVORITE, FAVORITE_DATA_ID_COL, String.valueOf(idRecipe), FAVORITE_CAT_ID_COL, String.valueOf(idCat));
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c.getCount() <= 0) {
            c.close();
        } else {
            c.close();
            exists = true;
        }
        return exists;
    }

    /**
     * delete a recipe in favorite list
     * @param idCat
     * @param idRecipe
     */
    public void deleteFavoriteById(int idCat, int idRecipe) {
        // Deletes every row matching both ids, including duplicates.
        sqLiteDatabase.delete(TABLE_FAVORITE, FAVORITE_DATA_ID_COL + "=" + idRecipe + " AND " + FAVORITE_CAT_ID_COL + "=" + idCat, null);
    }

    /**
     * delete a food in favorite list by its id
     * @param idCat
     */
    public void deleteFavoriteById(int idCat) {
        // Deletes all favorites of one food regardless of recipe id; deleteFoodById relies on
        // this.
        sqLiteDatabase.delete(TABLE_FAVORITE, FAVORITE_CAT_ID_COL + "=" + idCat, null);
    }

    /**
     * Stores a copy of the recipe's text plus both ids without checking existFavorite, and returns
     * the new rowid or -1 on failure.
     */
    public long addFavorite(FavoriteObject fav) {
        ContentValues value = new ContentValues();
        value.put(FAVORITE_TITLE_COL, fav.getTitle());
        value.put(FAVORITE_THUMBNAIL_COL, fav.getThumbnail());
        value.put(FAVORITE_INGREDIENT_COL, fav.getIngredient());
        value.put(FAVORITE_DIRECTION_COL, fav.getDirection());
        value.put(FAVORITE_IMAGE_COL, fav.getImages());
        value.put(FAVORITE_DATA_ID_COL, fav.getIdRecipe());
        value.put(FAVORITE_CAT_ID_COL, fav.getIdCat());
        return sqLiteDatabase.insert(TABLE_FAVORITE, null, value);
    }
}

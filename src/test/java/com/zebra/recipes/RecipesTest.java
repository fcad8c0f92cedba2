/*
 * Follows recipes from a downloaded category through the list, the title search, the detail pager,
 * favorites, font size, sharing and the image pager. Each test first calls recipes(), which
 * downloads Soups from the server's UK store, waits until My Food holds it and opens it. The three
 * soup recipes and their images are then on storage. The home field keeps the Home screen that
 * recipes() opened, so tests can return to its tabs later.
 */
package com.zebra.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.fragment.FavoriteFragment;
import com.zebra.recipes.screen.FavoriteDetailActivity;
import com.zebra.recipes.screen.HomeActivity;
import com.zebra.recipes.screen.ImagePagerActivity;
import com.zebra.recipes.screen.RecipeDetailActivity;
import com.zebra.recipes.screen.RecipesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class RecipesTest extends AppTestCase {

    private HomeActivity home;

    @Test
    public void recipesOfCategoryAreListedAndFilteredByTitle() throws Exception {
        RecipesActivity recipes = recipes();
        assertEquals("Soups", recipes.getSupportActionBar().getTitle());
        GridView grid = (GridView) recipes.findViewById(R.id.gv_recipes);
        // Soups holds three recipes, and grid order puts Tomato soup last, at index 2.
        assertEquals(3, grid.getCount());
        assertEquals("Tomato soup", text(grid.getAdapter().getView(2, null, grid), R.id.tv_title));

        // Search ignores case: "PEA" matches only Pea and ham soup, and the results replace the
        // grid in a separate list.
        find(recipes.getWindow().getDecorView(), SearchView.class).setQuery("PEA", false);
        ListView found = (ListView) recipes.findViewById(R.id.lv_search_recipes);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(1, found.getCount());
        assertEquals("Pea and ham soup", text(found.getAdapter().getView(0, null, found), R.id.tv_title));

        found.performItemClick(null, 0, 0);
        // The detail screen here is the one started by the search result.
        View detail = page(next(recipes));
        assertEquals("Pea and ham soup", text(detail, R.id.tv_recipe_name));
    }

    @Test
    public void recipeDetailShowsCleanTextAndKeepsFavoriteFontAndShares() throws Exception {
        RecipesActivity recipes = recipes();
        GridView grid = (GridView) recipes.findViewById(R.id.gv_recipes);
        grid.performItemClick(null, 2, 2);
        RecipeDetailActivity tomato = next(recipes);
        // The detail pager opens on the clicked position and pages through the whole category.
        assertEquals(2, ((ViewPager) tomato.findViewById(R.id.pager_recipe_detail)).getCurrentItem());
        View detail = page(tomato);
        assertEquals("1 kg tomatoes\r\n1 onion & 1 carrot", text(detail, R.id.tv_ingredients));
        assertEquals("Roast everything 40 minutes at 200 C, blend with stock.", text(detail, R.id.tv_direction));
        // Tomato soup has no main image, so the image view is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_recipe_main_image).getVisibility());

        // The favorite button toggles: one tap saves recipe 3 of Soups, and the next removes it.
        detail.findViewById(R.id.layout_favorite).performClick();
        assertTrue(existFavorite(3));
        detail.findViewById(R.id.layout_favorite).performClick();
        assertFalse(existFavorite(3));

        detail.findViewById(R.id.layout_font).performClick();
        clickPopupItem(4); // 150 %
        // 33 equals 22 × 1.5, so the base name size here is 22.
        assertEquals(33f, ((TextView) detail.findViewById(R.id.tv_recipe_name)).getTextSize(), 0.01f);
        // The factor is saved under this preference key, so it outlives the screen.
        assertEquals(1.5f, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getFloat("com.zebra.recipes.fontsize", 1f), 0f);

        tomato.onBackPressed();
        grid.performItemClick(null, 0, 0);
        RecipeDetailActivity leek = next(recipes);
        detail = page(leek);
        // A new detail screen reads the saved factor and opens at 33 too.
        assertEquals(33f, ((TextView) detail.findViewById(R.id.tv_recipe_name)).getTextSize(), 0.01f);
        // Leek and potato soup has two snapshot images, so the second slot shows and the third
        // stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_snapshot2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_snapshot3).getVisibility());

        detail.findViewById(R.id.layout_share).performClick();
        Intent mail = shadowOf(leek).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared through a chooser, and the subject quotes the name with spaces inside the quotes.
        assertEquals("Check out \" Leek and potato soup \" in Zebra Recipes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("2 leeks\n3 potatoes\n1 litre stock"));
        ArrayList<Uri> images = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both images are attached from the category's folder on external storage.
        assertEquals(2, images.size());
        assertTrue(images.get(1).getPath().endsWith("ZebraRecipe/data/101/1_2.png"));
    }

    @Test
    public void snapshotOpensImagePagerAtIt() throws Exception {
        RecipesActivity recipes = recipes();
        ((GridView) recipes.findViewById(R.id.gv_recipes)).performItemClick(null, 0, 0);
        RecipeDetailActivity leek = next(recipes);
        page(leek).findViewById(R.id.iv_snapshot2).performClick();
        ImagePagerActivity images = next(leek);
        ViewPager pager = find(images.findViewById(android.R.id.content), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        // The second snapshot opens the pager at index 1 of the recipe's two images.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void favoritesTabListsFavoritesAndOpensTheirDetail() throws Exception {
        RecipesActivity recipes = recipes();
        ((GridView) recipes.findViewById(R.id.gv_recipes)).performItemClick(null, 1, 1);
        // Marks the recipe at position 1, Pea and ham soup, as a favorite.
        page(next(recipes)).findViewById(R.id.layout_favorite).performClick();

        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);
        ListView favorites = null;
        // Searches inside the Favorites fragment's own view, because My Food's list uses the same
        // lv_myfood id and a search from Home would find that one.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) {
                favorites = (ListView) fragment.getView().findViewById(R.id.lv_myfood);
            }
        }
        assertEquals(1, favorites.getCount());
        assertEquals("Pea and ham soup", text(favorites.getAdapter().getView(0, null, favorites), R.id.tv_title));

        favorites.performItemClick(null, 0, 0);
        idle();
        FavoriteDetailActivity favorite = next(home);
        assertEquals("Pea and ham soup", text(page(favorite), R.id.tv_recipe_name));
        // The favorite detail screen carries a banner ad.
        assertTrue(find(favorite.findViewById(android.R.id.content), AdView.class) != null);
    }

    // Soups downloaded from the store, then opened from My Food
    private RecipesActivity recipes() throws Exception {
        // Kept in the field for tests that go back to Home's tabs.
        home = home("United Kingdom");
        download(open(store(home), "Soups"));
        // Download and unzip run in the background, and Soups, id 101, appears in My Food once
        // both finish.
        waitFor(() -> existMyFood(101));
        ((ListView) home.findViewById(R.id.lv_myfood)).performItemClick(null, 0, 0);
        return next(home);
    }

    // the view of the recipe the detail pager shows
    private static View page(AppCompatActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_recipe_detail);
        // instantiateItem returns the fragment already made for the current page, whose view is
        // the one on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static boolean existFavorite(int idRecipe) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Favorites are keyed by category and recipe, and category 101 is Soups.
        boolean exists = db.existFavorite(101, idRecipe);
        db.close();
        return exists;
    }
}

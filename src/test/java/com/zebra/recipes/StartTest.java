/*
 * Checks the first-use flow end to end. It covers the order of the country list and that back
 * cannot skip the choice. Picking a country must save it to a file on external storage and open
 * Home with it, and the next launch must go straight to Home with the same country.
 */
package com.zebra.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.recipes.screen.ChooseCountryActivity;
import com.zebra.recipes.screen.HomeActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchChoosesCountryAndLaterLaunchesGoHomeWithIt() {
        Activity choose = launch();
        assertTrue(choose instanceof ChooseCountryActivity);
        ListView list = (ListView) choose.findViewById(R.id.lv_change_country);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // Listed by native name, with France at index 2 and United Kingdom at 4.
        assertEquals(List.of("Deutschland", "España", "France", "Italia", "United Kingdom",
                "United States", "Việt Nam"), names);

        // A full back press, down then up, leaves the country screen open until a country is
        // chosen.
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(choose.isFinishing());

        list.getAdapter().getView(2, null, list).performClick();
        // The choice is written to this file, which the next launch reads back.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ZebraRecipe/files/COUNTRY.BK").exists());
        assertTrue(choose.isFinishing());
        HomeActivity home = next(choose);
        assertEquals("Zebra Recipes - France", home.getSupportActionBar().getTitle());

        Activity again = launch();
        assertTrue(again instanceof HomeActivity);
        assertEquals("Zebra Recipes - France", ((HomeActivity) again).getSupportActionBar().getTitle());
    }
}

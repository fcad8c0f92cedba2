/*
 * Shows the shared country list CountryManager.listCountry in a ListView through CountryAdapter
 * and sets the action bar title. The Back key is kept from the superclass's key handling.
 */
package com.zebra.recipes.screen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.adapter.CountryAdapter;
import com.zebra.recipes.model.CountryManager;

public class ChooseCountryActivity extends MainActionBarActivity {
    private ListView lvCountry;
    private CountryAdapter adapter;
    private ActionBar actionBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        lvCountry = (ListView) findViewById(R.id.lv_change_country);
        adapter = new CountryAdapter(this, CountryManager.listCountry);
        lvCountry.setAdapter(adapter);
        
        actionBar = getSupportActionBar();
        actionBar.setTitle("You want to view Recipes IN?");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back returns false without calling super, so the inherited Back handling never runs for this
	// key. All other keys go through super.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    return false;
	}
	return super.onKeyDown(keyCode, event);
    }
}

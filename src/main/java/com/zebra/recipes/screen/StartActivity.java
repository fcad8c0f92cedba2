package com.zebra.recipes.screen;

import android.content.Intent;
import android.os.Bundle;

import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.marketing.MarketingCommon;
import com.zebra.recipes.model.CountryManager;

/*
 * The launcher: loads the countries and the saved one, counts this use,
 * then opens the country screen on the first use and Home afterwards.
 */
public class StartActivity extends MainActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	CountryManager.getListCountry();
	CountryManager.theCountry = new CountryManager().getCurrentCountry();
	new MarketingCommon().getCommon();

	if (MarketingCommon.USE_APP_COUNT <= 1) {
	    startActivity(new Intent(this, ChooseCountryActivity.class));
	} else {
	    startActivity(new Intent(this, HomeActivity.class));
	}
	finish();
    }
}

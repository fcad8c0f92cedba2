/*
 * Lists countries by name in plain text rows. A tap stores the row's parameter in
 * CountryManager.theCountry, saves it through CountryManager, then calls onCountryChosen. The base
 * reaction opens Home and finishes the current activity. Subclasses can pass another row layout
 * and replace that reaction.
 */
package com.zebra.recipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zebra.recipes.model.CountryManager;
import com.zebra.recipes.object.CountryObject;
import com.zebra.recipes.screen.HomeActivity;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryObject> {

    public CountryAdapter(Context context, List<CountryObject> listCountry) {
	this(context, android.R.layout.simple_list_item_1, listCountry);
    }

    protected CountryAdapter(Context context, int resource, List<CountryObject> listCountry) {
	super(context, resource, listCountry);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// The row layout must produce a TextView, as this cast assumes; the listener is set on every
	// bind so a recycled row always acts for its current country.
	TextView view = (TextView) super.getView(position, convertView, parent);
	final CountryObject country = getItem(position);
	view.setText(country.getCountryName());
	view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		CountryManager.theCountry = country.getCountryParameter();
		new CountryManager().saveCurrentCountry(CountryManager.theCountry);
		onCountryChosen();
	    }
	});
	return view;
    }

    // the country screen goes on to Home
    protected void onCountryChosen() {
	// The context must be an Activity, or this cast fails.
	Activity activity = (Activity) getContext();
	activity.startActivity(new Intent(activity, HomeActivity.class));
	activity.finish();
    }
}

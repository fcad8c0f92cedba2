/*
 * Shows the country list with single-choice rows and checks the one equal to
 * CountryManager.theCountry. A tap uses the base listener to store the choice, then redraws the
 * checks and asks the hosting activity to change country instead of opening Home.
 */
package com.zebra.recipes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.model.CountryManager;

// the countries in Home's drawer, the current one checked
public class HomeCountryAdapter extends CountryAdapter {

    public HomeCountryAdapter(Context context) {
	super(context, android.R.layout.simple_list_item_single_choice, CountryManager.listCountry);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
	// CountryManager.theCountry must be set before the list binds, since equals is called on it.
	view.setChecked(CountryManager.theCountry.equals(getItem(position).getCountryParameter()));
	return view;
    }

    @Override
    protected void onCountryChosen() {
	// The context must be a MainActionBarActivity for the changeCountry call that follows.
	notifyDataSetChanged();
	((MainActionBarActivity) getContext()).changeCountry();
    }
}

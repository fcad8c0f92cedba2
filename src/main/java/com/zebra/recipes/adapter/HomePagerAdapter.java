/*
 * Supplies Home's three tabs in a fixed order: My Food, Store, Favorites. A single title array
 * also sets the page count. The fragment paging base class keeps each created fragment, so getItem
 * runs only when a position has none yet.
 */
package com.zebra.recipes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zebra.recipes.fragment.FavoriteFragment;
import com.zebra.recipes.fragment.MyFoodFragment;
import com.zebra.recipes.fragment.StoreFragment;
import com.zebra.recipes.model.IUpdateableFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = { "My Food", "Store", "Favorites" };

    public HomePagerAdapter(FragmentManager fm) {
	super(fm);
    }

    @Override
    public Fragment getItem(int position) {
	// Any position past 1 yields the favorites page, so this switch and TITLES must stay in the
	// same order.
	switch (position) {
	case 0:
	    return new MyFoodFragment();
	case 1:
	    return new StoreFragment();
	default:
	    return new FavoriteFragment();
	}
    }

    @Override
    public int getCount() {
	return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
	return TITLES[position];
    }

    // called by notifyDataSetChanged(): the fragments that can reload do so
    @Override
    public int getItemPosition(Object object) {
	if (object instanceof IUpdateableFragment) {
	    ((IUpdateableFragment) object).update();
	}
	// The base value keeps every page where it is, so an updateable fragment refreshes itself
	// instead of being recreated.
	return super.getItemPosition(object);
    }
}

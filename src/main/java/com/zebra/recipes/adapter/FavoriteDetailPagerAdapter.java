/*
 * Pages through a list of favorites, one detail fragment per entry, creating each fragment from
 * the entry at its position. The list is kept by reference, so the page count follows its current
 * size.
 */
package com.zebra.recipes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zebra.recipes.fragment.FavoriteDetailFragment;
import com.zebra.recipes.object.FavoriteObject;

import java.util.List;

public class FavoriteDetailPagerAdapter extends FragmentStatePagerAdapter {

	private List<FavoriteObject> listFavorites;

	public FavoriteDetailPagerAdapter(FragmentManager fm,
			List<FavoriteObject> listFavorites) {
		super(fm);
		this.listFavorites = listFavorites;
	}

	@Override
	public Fragment getItem(int position) {
		return FavoriteDetailFragment.newInstance(listFavorites.get(position));
	}

	@Override
	public int getCount() {
		return listFavorites.size();
	}

}

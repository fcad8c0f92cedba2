/*
 * Gives a pager one RecipeDetailFragment for each recipe in the supplied list, built on demand
 * from the recipe at the requested position. The page count follows the list size, and
 * FragmentStatePagerAdapter may discard pages and request them again.
 */
package com.zebra.recipes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zebra.recipes.fragment.RecipeDetailFragment;
import com.zebra.recipes.object.RecipeObject;

import java.util.List;

public class RecipeDetailPagerAdapter extends FragmentStatePagerAdapter {

	private List<RecipeObject> listRecipes;

	public RecipeDetailPagerAdapter(FragmentManager fm,
			List<RecipeObject> listRecipes) {
		super(fm);
		this.listRecipes = listRecipes;
	}

	@Override
	public Fragment getItem(int position) {
		return RecipeDetailFragment.newInstance(listRecipes.get(position));
	}

	@Override
	public int getCount() {
		return listRecipes.size();
	}

}

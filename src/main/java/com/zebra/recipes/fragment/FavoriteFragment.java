/*
 * Shows the saved favorites as rows of thumbnail and title, read straight from
 * FavoriteManager.listFavorites. The list is reloaded through FavoriteManager.getData on resume
 * and whenever the tab becomes visible, and then the adapter redraws. A tap opens
 * FavoriteDetailActivity with the position FavoriteManager reports for the tapped favorite.
 */
package com.zebra.recipes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zebra.recipes.R;
import com.zebra.recipes.model.FavoriteManager;
import com.zebra.recipes.object.FavoriteObject;
import com.zebra.recipes.screen.FavoriteDetailActivity;
import com.zebra.recipes.utils.ImageLoader;

import java.io.File;

public class FavoriteFragment extends Fragment {

	private FavoriteAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// the same plain list as My Food
		return inflater.inflate(R.layout.fragment_myfood, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView lvFavorite = (ListView) view.findViewById(R.id.lv_myfood);
		adapter = new FavoriteAdapter();
		lvFavorite.setAdapter(adapter);
		lvFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(getActivity(), FavoriteDetailActivity.class);
				// Sends an int position from FavoriteManager, not the favorite object.
				intent.putExtra("FAVORITE_KEY", FavoriteManager
						.getItemPosition((FavoriteObject) parent.getItemAtPosition(position)));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before the view exists, while adapter is still null; the check skips
		// the reload then, and onResume covers it.
		if (isVisibleToUser && adapter != null) {
			reload();
		}
	}

	private void reload() {
		// getData must run before notifyDataSetChanged so the adapter counts the refreshed list.
		FavoriteManager.getData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds no list of its own: every method reads FavoriteManager.listFavorites at the moment it
	 * is called.
	 */
	private class FavoriteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FavoriteManager.listFavorites.size();
		}

		@Override
		public Object getItem(int position) {
			return FavoriteManager.listFavorites.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the recipe id, not the row position.
			return FavoriteManager.listFavorites.get(position).getIdRecipe();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates a row only when no recycled one is given.
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.item_recipe_horizontal, parent, false);
			}
			FavoriteObject favorite = FavoriteManager.listFavorites.get(position);
			// The file is the favorite's thumbnail name inside a folder named by its category id
			// under external storage; e.g. category 7 with thumb.jpg ends in /data/7/thumb.jpg.
			File thumbnail = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ZebraRecipe/data/" + favorite.getIdCat(),
					favorite.getThumbnail());
			// Picasso shows a random loading image until the file is decoded, and loading4 if it
			// cannot be read.
			Picasso.with(getActivity()).load(thumbnail)
					.placeholder(ImageLoader.getRandomLoading())
					.error(R.drawable.loading4)
					.into((ImageView) v.findViewById(R.id.iv_thumbnail));
			((TextView) v.findViewById(R.id.tv_title)).setText(favorite.getTitle());
			return v;
		}
	}
}

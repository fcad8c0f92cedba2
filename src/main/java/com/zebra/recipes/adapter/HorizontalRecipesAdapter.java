/*
 * Backs a list widget with one row per recipe, showing a thumbnail read from a per-category folder
 * on external storage and a shortened title. getView reuses rows through a holder stored in the
 * view tag, resolves the image file by trying other extensions, then passes it to Picasso with a
 * random placeholder.
 */
package com.zebra.recipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zebra.recipes.R;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.object.RecipeObject;
import com.zebra.recipes.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class HorizontalRecipesAdapter extends BaseAdapter {

	Context context;
	CategoryObject cat;
	List<RecipeObject> listRecipe;

	String thumbnailPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/ZebraRecipe/data";

	public HorizontalRecipesAdapter(Context context, CategoryObject cat,
			List<RecipeObject> listRecipe) {
		this.context = context;
		this.cat = cat;
		this.listRecipe = listRecipe;
		// Runs once per instance, so for category id 5 the folder becomes
		// ".../ZebraRecipe/data/5".
		thumbnailPath += "/" + cat.getId();
	}

	@Override
	public int getCount() {
		return listRecipe.size();
	}

	@Override
	public Object getItem(int position) {
		return listRecipe.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(listRecipe.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (v == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			holder = new Holder();
			v = vi.inflate(R.layout.item_recipe_horizontal, parent, false);
			holder.thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
			holder.title = (TextView) v.findViewById(R.id.tv_title);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		String path = thumbnailPath + "/"
				+ listRecipe.get(position).getThumbnail();
		File f = new File(path);

		// fall back to other image extensions when the file is missing
		if (!f.exists()) {
			// For "a.png" the tries run "a.png", "a.jpg", "a.jpeg", then "a.png" again. For a name
			// with some other extension, such as ".gif", no replacement matches and the same path
			// is reused. If no file exists, Picasso shows the error drawable.
			path = path.replaceAll("\\.png$", ".jpg").replaceAll("\\.jpeg$", ".jpg");
			f = new File(path);
			if (!f.exists()) {
				path = path.replaceAll("\\.jpg$", ".jpeg");
				f = new File(path);
				if (!f.exists()) {
					path = path.replaceAll("\\.jpeg$", ".png");
					f = new File(path);
				}
			}
		}

		int res = ImageLoader.getRandomLoading();
		Picasso.with(context).load(f).placeholder(res)
				.error(R.drawable.loading4).into(holder.thumbnail);

		holder.title.setText(getTitleDisplay(listRecipe.get(position)
				.getTitle()));

		return v;
	}

	private static class Holder {
		ImageView thumbnail;
		TextView title;
	}

	private String getTitleDisplay(String title) {
		try {
			// Cuts at the first hyphen, so "Pho Bo - Hanoi" shows as "Pho Bo ...". A null title
			// passes through unchanged.
			if (title.indexOf("-") != -1) {
				title = title.substring(0, title.indexOf("-"));
				title = title.trim() + " ...";
			}
		} catch (Exception e) {

		}

		return title;
	}

}

/*
 * Lists store categories, each with a thumbnail shown through ImageLoader, a title and a recipe
 * count. The list can be replaced through setListCategory.
 */
package com.zebra.recipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.recipes.R;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.utils.ImageLoader;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

	Context context;
	List<CategoryObject> listCategory;

	ImageLoader imageLoader;

	public StoreAdapter(Context context, List<CategoryObject> listCategory) {
		this.context = context;
		this.listCategory = listCategory;

		imageLoader = new ImageLoader(this.context);
	}

	@Override
	public int getCount() {
		return listCategory.size();
	}

	@Override
	public Object getItem(int position) {
		return listCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(listCategory.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (v == null) {
			// The context must be an Activity for this cast, and again for the DisplayImage call
			// below.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			holder = new Holder();
			v = vi.inflate(R.layout.item_store, parent, false);
			holder.thumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
			holder.title = (TextView) v.findViewById(R.id.tv_title);
			holder.numberRecipes = (TextView) v.findViewById(R.id.tv_category_recipe_number);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		// The view is tagged with the same thumbnail value that DisplayImage receives next, along
		// with the activity and the view.
		holder.thumbnail.setTag(listCategory.get(position).getThumbnail());
		imageLoader.DisplayImage(listCategory.get(position).getThumbnail(),
				(Activity) context, holder.thumbnail);
		holder.title.setText(listCategory.get(position).getTitle());
		// For a category with 12 recipes this shows "12 recipes".
		holder.numberRecipes.setText(listCategory.get(position).getRecipeCount() + " recipes");

		return v;
	}

	/**
	 * Only swaps the list reference; rows change only after the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setListCategory(List<CategoryObject> listCategory) {
		this.listCategory = listCategory;
	}

	private static class Holder {
		ImageView thumbnail;
		TextView title;
		TextView numberRecipes;
	}

}

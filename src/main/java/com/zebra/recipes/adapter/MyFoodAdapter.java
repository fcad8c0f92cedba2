/*
 * Supplies list rows for the categories in the static list MyFoodManager.listMyFood, which the
 * count, item, id and row lookups all read directly, so the adapter keeps no copy of its own and
 * reflects any change other code makes to that list. Each row shows a thumbnail, a title and a
 * recipe count, plus a progress bar and status text chosen from the category's download and
 * extract state. The delete icon opens a popup menu. Its delete action removes the category's
 * database record and its data folder on external storage, then drops the entry from the shared
 * list and refreshes the rows.
 */
package com.zebra.recipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zebra.recipes.App;
import com.zebra.recipes.R;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.utils.CommonUtils;
import com.zebra.recipes.utils.ImageLoader;

import java.io.File;

public class MyFoodAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to obtain the layout inflater.
     */
    Context context;

    ImageLoader imageLoader;

    public MyFoodAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context);
    }

    @Override
    public int getCount() {
        return MyFoodManager.listMyFood.size();
    }

    @Override
    public Object getItem(int position) {
        return MyFoodManager.listMyFood.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Long.valueOf(MyFoodManager.listMyFood.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;

        // A row layout is inflated only when no recycled view is offered; its child views are
        // looked up once, cached in a Holder stored as the view's tag, and reused on later calls.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            holder = new Holder();
            view = inflater.inflate(R.layout.item_myfood, parent, false);
            holder.ivThumbnail = (ImageView) view
                    .findViewById(R.id.iv_category_thumbnail);
            holder.tvTitle = (TextView) view
                    .findViewById(R.id.tv_category_title);
            holder.tvRecipeNumber = (TextView) view
                    .findViewById(R.id.tv_category_recipe_number);
            holder.tvProgressPercent = (TextView) view.findViewById(R.id.tv_progress_percent);
            holder.pbDownload = (ProgressBar) view.findViewById(R.id.progress_bar_download);
            holder.ivDeleteCategory = (ImageView) view.findViewById(R.id.iv_delete_category);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        CategoryObject food = MyFoodManager.listMyFood.get(position);

        // An idle category marked IN_MY_FOOD_DB hides the progress views. An idle one still marked
        // IN_DOWNLOAD_DB counts as a stopped download: it shows the failure text and keeps the bar
        // at its last progress.
        if (food.getOnDownloadingOrExtracting() == MyFoodManager.NONE_DOWNLOADING_EXTRACTING) {
            if (food.getDownloadStatus() == MyFoodManager.IN_MY_FOOD_DB) {
                holder.tvProgressPercent.setVisibility(View.GONE);
                holder.pbDownload.setVisibility(View.GONE);
            } else if (food.getDownloadStatus() == MyFoodManager.IN_DOWNLOAD_DB) {
                holder.tvProgressPercent.setVisibility(View.VISIBLE);
                holder.pbDownload.setVisibility(View.VISIBLE);
                holder.tvProgressPercent.setText("Download failed. Check your connection please.");
                holder.pbDownload.setProgress(food.getProgressValue());
            }
        } else if (food.getOnDownloadingOrExtracting() == MyFoodManager.ON_DOWNLOADING) {
            holder.tvProgressPercent.setVisibility(View.VISIBLE);
            holder.pbDownload.setVisibility(View.VISIBLE);
            // For example, a progress value of 40 shows "40% downloading ..." and sets the bar to
            // 40.
            holder.tvProgressPercent.setText(food.getProgressValue() + "% downloading ...");
            holder.pbDownload.setProgress(food.getProgressValue());
        } else if (food.getOnDownloadingOrExtracting() == MyFoodManager.ON_EXTRACTING) {
            holder.tvProgressPercent.setVisibility(View.VISIBLE);
            holder.pbDownload.setVisibility(View.VISIBLE);
            holder.tvProgressPercent.setText(food.getProgressValue() + "% extracting ...");
            holder.pbDownload.setProgress(food.getProgressValue());
        }

        Drawable d = new BitmapDrawable(context.getResources(),
                imageLoader.getBitmap(MyFoodManager.listMyFood.get(position).getThumbnail()));

        if (d != null)
            holder.ivThumbnail.setImageDrawable(d);
        holder.tvTitle.setText(MyFoodManager.listMyFood.get(position).getTitle());
        holder.tvRecipeNumber.setText(MyFoodManager.listMyFood.get(position).getRecipeCount()
                + " recipes");

        // The position is copied into a final local so the anonymous listener can use it; the
        // listener is set again on every bind, so a recycled row always acts on the position it
        // currently shows.
        final int pos = position;

        holder.ivDeleteCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_delete_category, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_delete: {
                                CategoryObject food = MyFoodManager.listMyFood.get(pos);
                                // Same folder layout RecipesAdapter reads thumbnails from: the
                                // external storage root, then "/ZebraRecipe/data/", then the
                                // category id.
                                String catFolder =
                                        android.os.Environment.getExternalStorageDirectory()
                                                .getAbsolutePath() + "/ZebraRecipe/data"
                                                + "/" + food.getId();
                                DatabaseManager db = new DatabaseManager(App.getContext());
                                // A category saved in the my-food table is deleted with no further
                                // check. One found only in the download table is deleted only
                                // while idle and marked IN_DOWNLOAD_DB; otherwise a toast asks the
                                // user to wait.
                                if (db.existMyFood(food.getId())) {
                                    db.deleteFoodById(food.getId());
                                    db.close();
                                    CommonUtils.deleteRecursive(new File(catFolder));
                                    // The shared list entry is removed only after the database row
                                    // and folder are gone, so the list never drops an item whose
                                    // record was kept.
                                    removeItem(pos);
                                } else {
                                    if (db.existDownload(food.getId())) {
                                        // only a failed, idle download may be removed
                                        if (food.getOnDownloadingOrExtracting() ==
                                                MyFoodManager.NONE_DOWNLOADING_EXTRACTING
                                                && food.getDownloadStatus() == MyFoodManager.IN_DOWNLOAD_DB) {
                                            db.deleteDownloadById(food.getId());
                                            db.close();
                                            CommonUtils.deleteRecursive(new File(catFolder));
                                            removeItem(pos);
                                        } else {
                                            db.close();
                                            Toast.makeText(context,
                                                    "Please wait. Can't delete while downloading.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                // Returning true reports the delete click as handled; any other
                                // menu item returns false.
                                return true;
                            }
                            default:
                                return false;
                        }
                    }
                });

                popup.show();
            }
        });

        return view;
    }

    /**
     * Caches one row's child views so rebinding avoids repeated findViewById calls.
     */
    private static class Holder {
        ImageView ivThumbnail;
        ImageView ivDeleteCategory;
        TextView tvTitle;
        TextView tvProgressPercent;
        TextView tvRecipeNumber;
        ProgressBar pbDownload;
    }

    /**
     * Removes by index from the shared list and notifies the view, so getCount shrinks and every
     * later entry shifts down one position before the rows are rebound.
     */
    private void removeItem(int position) {
        MyFoodManager.listMyFood.remove(position);
        notifyDataSetChanged();
    }

}

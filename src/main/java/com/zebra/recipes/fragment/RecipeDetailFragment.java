/*
 * Shows one recipe's details. The recipe comes from the fragment arguments. Its ingredient and
 * direction text is stripped of HTML tags and entities and shown in a bundled light typeface,
 * scaled by a font factor stored in shared preferences. Up to four local images are loaded with
 * Picasso. onViewCreated binds the views, reads the stored factor, then calls setupTextSize and
 * showSnapshots, and only after that wires the favorite, share and font-size controls.
 * showSnapshots fills imageFolder and arrImagePaths, which the share button and the image pager
 * read later. Favorite state is kept through DatabaseManager, keyed by the static
 * RecipesManager.selectedCat id and the recipe id.
 */
package com.zebra.recipes.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zebra.recipes.App;
import com.zebra.recipes.R;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.mail.RecipeShareMail;
import com.zebra.recipes.model.RecipesManager;
import com.zebra.recipes.object.FavoriteObject;
import com.zebra.recipes.object.RecipeObject;
import com.zebra.recipes.screen.ImagePagerActivity;
import com.zebra.recipes.utils.DeviceUtils;
import com.zebra.recipes.utils.ImageLoader;

import java.io.File;

public class RecipeDetailFragment extends Fragment {

    /**
     * Multiplier applied to every base text size; it is loaded from preferences in onViewCreated
     * and replaced by the font popup, where it is one of 0.5, 0.75, 1, 1.25, 1.5 or 2.
     */
    private float fontSize;
    private ImageView ivMainImage;
    private LinearLayout layoutFavorite;
    private LinearLayout layoutShare;
    private LinearLayout layoutFont;
    private ImageView ivFavorite;
    private TextView tvRecipeName;
    private TextView tvIngredientsTitle;
    private TextView tvIngredients;
    private TextView tvDirectionTitle;
    private TextView tvDirection;
    private TextView tvCooksnaps;
    private TextView tvViewallSnaps;
    private ImageView ivSnap1;
    private ImageView ivSnap2;
    private ImageView ivSnap3;
    private ImageView ivSnap4;
    /**
     * Absolute folder holding this category's images, set in showSnapshots and reused by the share
     * listener to build the thumbnail path.
     */
    private String imageFolder;

    /**
     * The recipe shown here; its ingredient and direction strings are overwritten with cleaned
     * text in onViewCreated, so later favorites and shares use the cleaned form.
     */
    private RecipeObject recipe;
    /**
     * Full paths of every listed image, including any past the fourth; it stays an empty array
     * when the recipe lists no images, and it is what the pager and the share mail receive.
     */
    private String[] arrImagePaths = new String[]{};

    /**
     * Use this factory rather than the bare constructor, because onCreateView reads the recipe
     * back from the arguments under the same "RECIPE_KEY" and would find no arguments otherwise.
     */
    public static RecipeDetailFragment newInstance(RecipeObject recipe) {
        RecipeDetailFragment fragment = new RecipeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("RECIPE_KEY", recipe);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recipe is restored here rather than in onViewCreated, so it is already set when
        // onViewCreated runs its text and image setup.
        this.recipe = (RecipeObject) this.getArguments().getSerializable("RECIPE_KEY");
        return inflater.inflate(R.layout.fragment_recipe_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.ivMainImage = (ImageView) view.findViewById(R.id.iv_recipe_main_image);
        this.layoutFavorite = (LinearLayout) view.findViewById(R.id.layout_favorite);
        this.layoutShare = (LinearLayout) view.findViewById(R.id.layout_share);
        this.layoutFont = (LinearLayout) view.findViewById(R.id.layout_font);
        this.ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
        this.tvRecipeName = (TextView) view.findViewById(R.id.tv_recipe_name);
        this.tvIngredientsTitle = (TextView) view.findViewById(R.id.tv_ingredients_title);
        this.tvIngredients = (TextView) view.findViewById(R.id.tv_ingredients);
        this.tvDirectionTitle = (TextView) view.findViewById(R.id.tv_direction_title);
        this.tvDirection = (TextView) view.findViewById(R.id.tv_direction);
        this.tvCooksnaps = (TextView) view.findViewById(R.id.tv_cooksnaps);
        this.tvViewallSnaps = (TextView) view.findViewById(R.id.tv_viewall_cooksnaps);
        this.ivSnap1 = (ImageView) view.findViewById(R.id.iv_snapshot1);
        this.ivSnap2 = (ImageView) view.findViewById(R.id.iv_snapshot2);
        this.ivSnap3 = (ImageView) view.findViewById(R.id.iv_snapshot3);
        this.ivSnap4 = (ImageView) view.findViewById(R.id.iv_snapshot4);

        DeviceUtils device = new DeviceUtils(this.getActivity());
        // Four snapshots share the row after 40 dip is taken off, capped at 119 dip, then
        // converted to pixels; e.g. 360 dip wide gives (360-40)/4 = 80 dip, which is 160 px at
        // density 2, while 600 dip gives 140, capped to 119, which is 238 px.
        int imageWidthDip = (int) ((device.getWidthDip() - 40) / 4f);
        if (imageWidthDip > 119) {
            imageWidthDip = 119;
        }
        int width = (int) (imageWidthDip * device.getDensity());
        int height = (int) (imageWidthDip * device.getDensity());
        // One square params object is shared by all four snapshot views, so they always stay the
        // same size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        this.ivSnap1.setLayoutParams(params);
        this.ivSnap2.setLayoutParams(params);
        this.ivSnap3.setLayoutParams(params);
        this.ivSnap4.setLayoutParams(params);

        Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "Fonts/Roboto-Light.ttf");
        // The factor must be loaded before setupTextSize below, or the sizes would be scaled by
        // the default 0.
        this.fontSize = this.getFontSize();
        this.tvRecipeName.setTypeface(tf);
        this.tvIngredientsTitle.setTypeface(tf, Typeface.BOLD);
        this.tvIngredients.setTypeface(tf);
        this.tvDirectionTitle.setTypeface(tf, Typeface.BOLD);
        this.tvDirection.setTypeface(tf);
        this.tvCooksnaps.setTypeface(tf, Typeface.BOLD);
        this.tvViewallSnaps.setTypeface(tf, Typeface.BOLD);

        // Text sizes are applied before the text is set; showSnapshots must run before the share
        // and pager listeners can be used, since it fills imageFolder and arrImagePaths.
        this.setupTextSize();
        this.showSnapshots();

        String sIngredient = this.recipe.getIngredient();
        String sDirection = this.recipe.getDirection();
        // replaceAll treats each first argument as a regex, but none of these patterns holds a
        // special character, so each matches literally. Tags are removed without putting a line
        // break in their place, and the degree entity becomes a space; e.g. "1 &frac12; cups<br>"
        // becomes "1 1/2 cups".
        sIngredient = sIngredient.replaceAll("<br>", "").replaceAll("<b>", "").replaceAll("<br/>", "").replaceAll("&amp;", "&").replaceAll("&#x2013;", "-")
                .replaceAll("&frac12;", "1/2").replaceAll("&frac14;", "1/4").replaceAll("&frac34;", "3/4")
                .replaceAll("&#x2044;", "/").replaceAll("&#x2018;", "'").replaceAll("&#x2019;", "'").replaceAll("&deg;", " ");
        // Same cleaning chain as for the ingredients, so both texts show and are saved in the same
        // form.
        sDirection = sDirection.replaceAll("<br>", "").replaceAll("<b>", "").replaceAll("<br/>", "").replaceAll("&amp;", "&").replaceAll("&#x2013;", "-")
                .replaceAll("&frac12;", "1/2").replaceAll("&frac14;", "1/4").replaceAll("&frac34;", "3/4")
                .replaceAll("&#x2044;", "/").replaceAll("&#x2018;", "'").replaceAll("&#x2019;", "'").replaceAll("&deg;", " ");
        // Writing the cleaned text back means the favorite record and the share mail get the same
        // text that is displayed.
        this.recipe.setIngredient(sIngredient);
        this.recipe.setDirection(sDirection);
        this.tvRecipeName.setText(this.recipe.getTitle());
        this.tvIngredients.setText(this.recipe.getIngredient());
        this.tvDirection.setText(this.recipe.getDirection());

        DatabaseManager db = new DatabaseManager(this.getActivity());
        // RecipesManager.selectedCat must already be set by the time this view is built; the
        // database is closed in both branches before the icon is chosen.
        if (db.existFavorite(RecipesManager.selectedCat.getId(), this.recipe.getId())) {
            db.close();
            this.ivFavorite.setBackgroundResource(R.drawable.ic_action_rating_favorite_done);
        } else {
            db.close();
            this.ivFavorite.setBackgroundResource(R.drawable.ic_action_rating_favorite);
        }

        this.layoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorite state is read again from the database on each click instead of being
                // cached, so the toggle follows what is actually stored.
                DatabaseManager db = new DatabaseManager(RecipeDetailFragment.this.getActivity());
                if (db.existFavorite(RecipesManager.selectedCat.getId(), RecipeDetailFragment.this.recipe.getId())) {
                    db.deleteFavoriteById(RecipesManager.selectedCat.getId(), recipe.getId());
                    db.close();
                    ivFavorite.setBackgroundResource(R.drawable.ic_action_rating_favorite);
                } else {
                    // A favorite stores a full copy of the recipe fields plus the recipe and
                    // category ids, so it can be shown later without the source list.
                    FavoriteObject fav = new FavoriteObject();
                    fav.setTitle(recipe.getTitle());
                    fav.setThumbnail(recipe.getThumbnail());
                    fav.setIngredient(recipe.getIngredient());
                    fav.setDirection(recipe.getDirection());
                    fav.setImages(recipe.getImages());
                    fav.setIdRecipe(recipe.getId());
                    fav.setIdCat(RecipesManager.selectedCat.getId());

                    db.addFavorite(fav);
                    db.close();
                    ivFavorite.setBackgroundResource(R.drawable.ic_action_rating_favorite_done);
                }
            }
        });

        this.layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail path is built from imageFolder as set by showSnapshots;
                // arrImagePaths is empty when the recipe lists no images.
                RecipeShareMail recipeShareMail = new RecipeShareMail(getActivity()
                    , RecipeDetailFragment.this.recipe.getTitle()
                    , RecipeDetailFragment.this.recipe.getIngredient()
                    , RecipeDetailFragment.this.recipe.getDirection()
                    , imageFolder + "/" + RecipeDetailFragment.this.recipe.getThumbnail()
                    , arrImagePaths
                );
                recipeShareMail.share();
            }
        });

        this.layoutFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_choose_fontsize, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each item sets the factor, saves it, and rescales the open views right
                        // away, so the change shows without reloading.
                        switch(item.getItemId()) {
                            case R.id.item_50percent:
                                fontSize = 0.5f;
                                saveFontSize(fontSize);
                                RecipeDetailFragment.this.setupTextSize();
                                return true;

                            case R.id.item_75percent:
                                fontSize = 0.75f;
                                saveFontSize(fontSize);
                                RecipeDetailFragment.this.setupTextSize();
                                return true;

                            case R.id.item_100percent:
                                fontSize = 1f;
                                saveFontSize(fontSize);
                                RecipeDetailFragment.this.setupTextSize();
                                return true;

                            case R.id.item_125percent:
                                fontSize = 1.25f;
                                saveFontSize(fontSize);
                                RecipeDetailFragment.this.setupTextSize();
                                return true;

                            case R.id.item_150percent:
                                fontSize = 1.5f;
                                saveFontSize(fontSize);
                                RecipeDetailFragment.this.setupTextSize();
                                return true;

                            case R.id.item_200percent:
                                fontSize = 2f;
                                saveFontSize(fontSize);
                                RecipeDetailFragment.this.setupTextSize();
                                return true;
                        }
                        // Returning false for an unknown id leaves the click unhandled.
                        return false;
                    }

                });

                // The check mark is chosen by menu position 0 to 5 in ascending size order, so the
                // menu resource must keep that order. Exact float comparison works because each of
                // these values is stored exactly in binary; a stored value outside the six leaves
                // nothing checked.
                if (fontSize == 0.5f) {
                    popup.getMenu().getItem(0).setChecked(true);
                } else if (fontSize == 0.75f) {
                    popup.getMenu().getItem(1).setChecked(true);
                } else if (fontSize == 1f) {
                    popup.getMenu().getItem(2).setChecked(true);
                } else if (fontSize == 1.25f) {
                    popup.getMenu().getItem(3).setChecked(true);
                } else if (fontSize == 1.5f) {
                    popup.getMenu().getItem(4).setChecked(true);
                } else if (fontSize == 2f) {
                    popup.getMenu().getItem(5).setChecked(true);
                }

                popup.show();
            }
        });
    }

    /**
     * Base sizes are in scaled pixels, times fontSize; e.g. at 1.25 the ingredients become 18 ×
     * 1.25 = 22.5. The "view all" label keeps its size.
     */
    private void setupTextSize() {
        this.tvRecipeName.setTextSize(22f * fontSize);
        this.tvIngredientsTitle.setTextSize(20f * fontSize);
        this.tvIngredients.setTextSize(18f * fontSize);
        this.tvDirectionTitle.setTextSize(20f * fontSize);
        this.tvDirection.setTextSize(18f * fontSize);
        this.tvCooksnaps.setTextSize(20f * fontSize);
    }

    /**
     * The key is the package name plus ".fontsize"; commit writes synchronously before returning.
     */
    private void saveFontSize(float fontsize) {
        String PACKAGE_NAME = App.getContext().getPackageName();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PACKAGE_NAME + ".fontsize", fontsize);
        editor.commit();
    }

    /**
     * Returns 1 (normal size) when nothing has been saved yet.
     */
    public float getFontSize() {
        String PACKAGE_NAME = App.getContext().getPackageName();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getFloat(PACKAGE_NAME + ".fontsize", 1f);
    }

    private void showSnapshots() {
        // Every snapshot starts hidden, and each one is shown only once its file is found.
        this.ivSnap1.setVisibility(View.GONE);
        this.ivSnap2.setVisibility(View.GONE);
        this.ivSnap3.setVisibility(View.GONE);
        this.ivSnap4.setVisibility(View.GONE);
        // Images are read from a per-category folder on external storage; e.g. category 3 gives
        // ".../ZebraRecipe/data/3".
        this.imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZebraRecipe/data" + "/" + RecipesManager.selectedCat.getId();

        String sImages = this.recipe.getImages().trim();
        // One random placeholder drawable is picked per call and shared by every image loaded
        // below.
        int r = ImageLoader.getRandomLoading();

        // An image list that is empty after trimming takes the else branch, which shows the
        // thumbnail instead.
        if (!"".equals(sImages)) {
            // The list is comma-separated file names, each prefixed with the folder; e.g.
            // "a.jpg,b.png" becomes ".../3/a.jpg" and ".../3/b.png". Trailing empty entries are
            // dropped by split.
            String[] arrImages = sImages.split("\\,");
            for(int i = 0; i < arrImages.length; i++) {
                arrImages[i] = this.imageFolder + "/" + arrImages[i];
            }
            this.arrImagePaths = arrImages;

            // The first image is shown twice: as the main image here and as snapshot 1 below.
            String path1 = arrImages[0];
            File f1 = new File(path1);
            f1 = this.normalizeFile(f1, path1);
            // isFile is already false for a missing path, so the exists check inside adds no
            // further case; either failure hides the view.
            if (f1.isFile()) {
                if (f1.exists()) {
                    this.ivMainImage.setVisibility(View.VISIBLE);
                    Picasso.with(this.getActivity()).load(f1).placeholder(r).error(R.drawable.loading4).into(ivMainImage);
                } else {
                    this.ivMainImage.setVisibility(View.GONE);
                }
            } else {
                this.ivMainImage.setVisibility(View.GONE);
            }

            path1 = arrImages[0];
            f1 = new File(path1);
            f1 = this.normalizeFile(f1, path1);
            if (f1.isFile()) {
                if (f1.exists()) {
                    this.ivSnap1.setVisibility(View.VISIBLE);
                    Picasso.with(this.getActivity()).load(f1).placeholder(r).error(R.drawable.loading4).into(ivSnap1);
                } else {
                    this.ivSnap1.setVisibility(View.GONE);
                }
            } else {
                this.ivSnap1.setVisibility(View.GONE);
            }

            // Snapshots 2 to 4 are filled only if the list is long enough; any others stay hidden
            // from the reset above.
            if (arrImages.length >= 2) {
                String path2 = arrImages[1];
                File f2 = new File(path2);
                f2 = this.normalizeFile(f2, path2);
                if (f2.isFile()) {
                    if (f2.exists()) {
                        this.ivSnap2.setVisibility(View.VISIBLE);
                        Picasso.with(this.getActivity()).load(f2).placeholder(r).error(R.drawable.loading4).into(ivSnap2);
                    } else {
                        this.ivSnap2.setVisibility(View.GONE);
                    }
                } else {
                    this.ivSnap2.setVisibility(View.GONE);
                }
            }

            if (arrImages.length >= 3) {
                String path3 = arrImages[2];
                File f3 = new File(path3);
                f3 = this.normalizeFile(f3, path3);
                if (f3.isFile()) {
                    if (f3.exists()) {
                        this.ivSnap3.setVisibility(View.VISIBLE);
                        Picasso.with(this.getActivity()).load(f3).placeholder(r).error(R.drawable.loading4).into(ivSnap3);
                    } else {
                        this.ivSnap3.setVisibility(View.GONE);
                    }
                } else {
                    this.ivSnap3.setVisibility(View.GONE);
                }
            }

            if (arrImages.length >= 4) {
                String path4 = arrImages[3];
                File f4 = new File(path4);
                f4 = this.normalizeFile(f4, path4);
                if (f4.isFile()) {
                    if (f4.exists()) {
                        this.ivSnap4.setVisibility(View.VISIBLE);
                        Picasso.with(this.getActivity()).load(f4).placeholder(r).error(R.drawable.loading4).into(ivSnap4);
                    } else {
                        this.ivSnap4.setVisibility(View.GONE);
                    }
                } else {
                    this.ivSnap4.setVisibility(View.GONE);
                }
            }

            // Each snapshot opens the pager with the full path list and its own index, so the
            // pager can scroll past the fourth image.
            this.ivSnap1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeDetailFragment.this.getActivity(), ImagePagerActivity.class);
                    intent.putExtra("IMAGES_KEY", RecipeDetailFragment.this.arrImagePaths);
                    intent.putExtra("IMAGE_POSITION_KEY", 0);
                    RecipeDetailFragment.this.startActivity(intent);
                }
            });

            this.ivSnap2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeDetailFragment.this.getActivity(), ImagePagerActivity.class);
                    intent.putExtra("IMAGES_KEY", RecipeDetailFragment.this.arrImagePaths);
                    intent.putExtra("IMAGE_POSITION_KEY", 1);
                    RecipeDetailFragment.this.startActivity(intent);
                }
            });

            this.ivSnap3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeDetailFragment.this.getActivity(), ImagePagerActivity.class);
                    intent.putExtra("IMAGES_KEY", RecipeDetailFragment.this.arrImagePaths);
                    intent.putExtra("IMAGE_POSITION_KEY", 2);
                    RecipeDetailFragment.this.startActivity(intent);
                }
            });

            this.ivSnap4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeDetailFragment.this.getActivity(), ImagePagerActivity.class);
                    intent.putExtra("IMAGES_KEY", RecipeDetailFragment.this.arrImagePaths);
                    intent.putExtra("IMAGE_POSITION_KEY", 3);
                    RecipeDetailFragment.this.startActivity(intent);
                }
            });

            // "View all" opens the pager at the first image.
            this.tvViewallSnaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeDetailFragment.this.getActivity(), ImagePagerActivity.class);
                    intent.putExtra("IMAGES_KEY", RecipeDetailFragment.this.arrImagePaths);
                    intent.putExtra("IMAGE_POSITION_KEY", 0);
                    RecipeDetailFragment.this.startActivity(intent);
                }
            });
        } else {
            // With no image list, the thumbnail becomes the main image. The snapshots stay hidden,
            // no pager listeners are attached, and arrImagePaths stays empty.
            this.tvViewallSnaps.setVisibility(View.GONE);
            String thumbPath = this.imageFolder + "/" + this.recipe.getThumbnail();
            File thumbFile = new File(thumbPath);
            thumbFile = this.normalizeFile(thumbFile, thumbPath);
            if (thumbFile.isFile()) {
                if (thumbFile.exists()) {
                    this.ivMainImage.setVisibility(View.VISIBLE);
                    Picasso.with(this.getActivity()).load(thumbFile).placeholder(r).error(R.drawable.loading4).into(ivMainImage);
                } else {
                    this.ivMainImage.setVisibility(View.GONE);
                }
            } else {
                this.ivMainImage.setVisibility(View.GONE);
            }
        }
    }

    // Tries the .jpg, .jpeg and .png variants when the given file does not exist
    private File normalizeFile(File f, String path) {
        // An existing file is returned unchanged; otherwise the extension is tried as .jpg, then
        // .jpeg, then .png. For example, a missing "x.png" tries "x.jpg", then "x.jpeg", and
        // returns "x.png" even if none exists.
        if (!f.exists()) {
            // .png and .jpeg are both mapped to .jpg first; any other extension matches no
            // pattern, so the same path is tested again and returned as is.
            String s = path.replaceAll("\\.png$", ".jpg").replaceAll("\\.jpeg$", ".jpg");
            f = new File(s);
            if (!f.exists()) {
                String s1 = s.replaceAll("\\.jpg$", ".jpeg");
                f = new File(s1);
                if (!f.exists()) {
                    // The last candidate is returned without an existence check, so callers must
                    // still test the result.
                    String s2 = s1.replaceAll("\\.jpeg$",".png");
                    f = new File(s2);
                }
            }
        }
        // The caller's isFile check decides whether anything is shown.
        return f;
    }

}

/*
 * Shows one saved favorite recipe: its title, ingredients and directions as plain text, a main
 * image and up to four snapshot thumbnails read from a per-category folder on external storage,
 * plus controls to share the recipe and to pick a text scale. The recipe arrives as a serialized
 * argument set by newInstance and read in onCreateView. onViewCreated then binds the views, sizes
 * the thumbnails, loads the scale from default shared preferences, calls setupTextSize and
 * showSnapshots, and cleans the text. showSnapshots fills imageFolder and arrImagePaths, which the
 * share and image-pager click handlers read later, and a newly chosen scale is saved and applied
 * at once.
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
import com.zebra.recipes.mail.RecipeShareMail;
import com.zebra.recipes.object.FavoriteObject;
import com.zebra.recipes.screen.ImagePagerActivity;
import com.zebra.recipes.utils.DeviceUtils;
import com.zebra.recipes.utils.ImageLoader;

import java.io.File;

public class FavoriteDetailFragment extends Fragment {

	/**
	 * Read from the arguments in onCreateView. Its ingredient and direction text are overwritten
	 * with the cleaned text in onViewCreated, so every later read, including the share handler's,
	 * sees the cleaned version.
	 */
	private FavoriteObject favorite;
	private ImageView ivMainImage, ivSnap1, ivSnap2, ivSnap3, ivSnap4;
	private TextView tvRecipeName, tvIngredientsTitle, tvIngredients;
	private TextView tvDirectionTitle, tvDirection, tvCooksnaps, tvViewallSnaps;
	private LinearLayout layoutShare, layoutFont;
	/**
	 * Multiplier for all base text sizes. It is 1.0 when nothing is saved and becomes one of the
	 * six popup values once the user picks one.
	 */
	private float fontSize;
	/**
	 * Set by showSnapshots to the external storage root plus "/ZebraRecipe/data/" plus the
	 * category id. It stays null until then, so share clicks depend on showSnapshots having run.
	 */
	private String imageFolder;
	/**
	 * Starts empty so the share and pager intents get an empty array rather than null when the
	 * recipe lists no images. Otherwise it holds every listed image path, not just the four that
	 * are shown.
	 */
	private String[] arrImagePaths = new String[] {};

	/**
	 * Stores the favorite under FAVORITE_KEY. The fragment must be created here because
	 * onCreateView reads that argument without checking it.
	 */
	public static FavoriteDetailFragment newInstance(FavoriteObject favorite) {
		FavoriteDetailFragment f = new FavoriteDetailFragment();
		Bundle bd = new Bundle();
		bd.putSerializable("FAVORITE_KEY", favorite);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		favorite = (FavoriteObject) getArguments().getSerializable(
				"FAVORITE_KEY");

		View rootView = inflater.inflate(R.layout.fragment_favorite_detail,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ivMainImage = (ImageView) view.findViewById(R.id.iv_recipe_main_image);
		layoutShare = (LinearLayout) view.findViewById(R.id.layout_share);
		layoutFont = (LinearLayout) view.findViewById(R.id.layout_font);
		tvRecipeName = (TextView) view.findViewById(R.id.tv_recipe_name);
		tvIngredientsTitle = (TextView) view
				.findViewById(R.id.tv_ingredients_title);
		tvIngredients = (TextView) view.findViewById(R.id.tv_ingredients);
		tvDirectionTitle = (TextView) view
				.findViewById(R.id.tv_direction_title);
		tvDirection = (TextView) view.findViewById(R.id.tv_direction);
		tvCooksnaps = (TextView) view.findViewById(R.id.tv_cooksnaps);
		tvViewallSnaps = (TextView) view
				.findViewById(R.id.tv_viewall_cooksnaps);

		ivSnap1 = (ImageView) view.findViewById(R.id.iv_snapshot1);
		ivSnap2 = (ImageView) view.findViewById(R.id.iv_snapshot2);
		ivSnap3 = (ImageView) view.findViewById(R.id.iv_snapshot3);
		ivSnap4 = (ImageView) view.findViewById(R.id.iv_snapshot4);

		DeviceUtils device = new DeviceUtils(getActivity());
		// The four thumbnails share the screen width less 40 dip, capped at 119 dip, and the
		// result is converted to pixels. For example, 360 dip gives (360-40)/4 = 80 dip, which is
		// 160 px at density 2.0, while 600 dip gives 140, which is capped to 119.
		int imageWidthDip = (int) ((device.getWidthDip() - 40.0f) / 4.0f);
		if (imageWidthDip > 119)
			imageWidthDip = 119;
		int width = (int) (imageWidthDip * device.getDensity());
		int height = (int) (imageWidthDip * device.getDensity());
		// Width equals height, so the thumbnails are square, and one params object is shared by
		// all four views.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		ivSnap1.setLayoutParams(params);
		ivSnap2.setLayoutParams(params);
		ivSnap3.setLayoutParams(params);
		ivSnap4.setLayoutParams(params);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"Fonts/Roboto-Light.ttf");
		// Must be read before setupTextSize below, which multiplies every base size by it.
		fontSize = getFontSize();

		tvRecipeName.setTypeface(tf);
		tvIngredientsTitle.setTypeface(tf, Typeface.BOLD);
		tvIngredients.setTypeface(tf);
		tvDirectionTitle.setTypeface(tf, Typeface.BOLD);
		tvDirection.setTypeface(tf);
		tvCooksnaps.setTypeface(tf, Typeface.BOLD);
		tvViewallSnaps.setTypeface(tf, Typeface.BOLD);

		setupTextSize();
		// Runs before the share listener is attached and sets imageFolder and arrImagePaths, which
		// that listener reads.
		showSnapshots();

		// Drops line-break and bold tags and turns a few entities into plain characters, with
		// &deg; becoming a space. replaceAll takes a regex, but none of these patterns contains a
		// metacharacter, so each one matches literally.
		String sIngredient = favorite.getIngredient();
		String sDirection = favorite.getDirection();
		sIngredient = sIngredient.replaceAll("<br>", "");
		sIngredient = sIngredient.replaceAll("<b>", "");
		sIngredient = sIngredient.replaceAll("<br/>", "");
		sIngredient = sIngredient.replaceAll("&amp;", "&");
		sIngredient = sIngredient.replaceAll("&#x2013;", "-");
		sIngredient = sIngredient.replaceAll("&frac12;", "1/2");
		sIngredient = sIngredient.replaceAll("&frac14;", "1/4");
		sIngredient = sIngredient.replaceAll("&frac34;", "3/4");
		sIngredient = sIngredient.replaceAll("&#x2044;", "/");
		sIngredient = sIngredient.replaceAll("&#x2018;", "'");
		sIngredient = sIngredient.replaceAll("&#x2019;", "'");
		sIngredient = sIngredient.replaceAll("&deg;", " ");

		sDirection = sDirection.replaceAll("<br>", "");
		sDirection = sDirection.replaceAll("<b>", "");
		sDirection = sDirection.replaceAll("<br/>", "");
		sDirection = sDirection.replaceAll("&amp;", "&");
		sDirection = sDirection.replaceAll("&#x2013;", "-");
		sDirection = sDirection.replaceAll("&frac12;", "1/2");
		sDirection = sDirection.replaceAll("&frac14;", "1/4");
		sDirection = sDirection.replaceAll("&frac34;", "3/4");
		sDirection = sDirection.replaceAll("&#x2044;", "/");
		sDirection = sDirection.replaceAll("&#x2018;", "'");
		sDirection = sDirection.replaceAll("&#x2019;", "'");
		sDirection = sDirection.replaceAll("&deg;", " ");

		// Written back so the share mail below uses the same cleaned text that the screen shows.
		favorite.setIngredient(sIngredient);
		favorite.setDirection(sDirection);

		tvRecipeName.setText(favorite.getTitle());
		tvIngredients.setText(favorite.getIngredient());
		tvDirection.setText(favorite.getDirection());

		layoutShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes a thumbnail path built from imageFolder, together with every listed image
				// path.
				RecipeShareMail recipeShareMail = new RecipeShareMail(
						getActivity(), favorite.getTitle(),
						favorite.getIngredient(), favorite.getDirection(),
						imageFolder + "/" + favorite.getThumbnail(), arrImagePaths);
				recipeShareMail.share();
			}
		});

		layoutFont.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(getActivity(), view);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_choose_fontsize, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Returning false for an unknown item leaves the event unhandled.
						boolean handled = false;
						switch (item.getItemId()) {
						case R.id.item_50percent:
							// Each case saves the value before resizing, so the new scale persists
							// across restarts and also shows at once.
							fontSize = 0.5f;
							saveFontSize(fontSize);
							setupTextSize();
							handled = true;
							break;
						case R.id.item_75percent:
							fontSize = 0.75f;
							saveFontSize(fontSize);
							setupTextSize();
							handled = true;
							break;
						case R.id.item_100percent:
							fontSize = 1.0f;
							saveFontSize(fontSize);
							setupTextSize();
							handled = true;
							break;
						case R.id.item_125percent:
							fontSize = 1.25f;
							saveFontSize(fontSize);
							setupTextSize();
							handled = true;
							break;
						case R.id.item_150percent:
							fontSize = 1.5f;
							saveFontSize(fontSize);
							setupTextSize();
							handled = true;
							break;
						case R.id.item_200percent:
							fontSize = 2.0f;
							saveFontSize(fontSize);
							setupTextSize();
							handled = true;
							break;
						default:
							break;
						}
						return handled;
					}
				});

				// set check status
				if (fontSize == 0.5f) {
					// The exact float comparison works because fontSize only holds these literals
					// or a value saved from them; any other stored value leaves nothing checked.
					// Indexes 0 to 5 are taken to match the menu's items in ascending order.
					popup.getMenu().getItem(0).setChecked(true);
				} else if (fontSize == 0.75f) {
					popup.getMenu().getItem(1).setChecked(true);
				} else if (fontSize == 1.0f) {
					popup.getMenu().getItem(2).setChecked(true);
				} else if (fontSize == 1.25f) {
					popup.getMenu().getItem(3).setChecked(true);
				} else if (fontSize == 1.5f) {
					popup.getMenu().getItem(4).setChecked(true);
				} else if (fontSize == 2.0f) {
					popup.getMenu().getItem(5).setChecked(true);
				}

				popup.show();
			}

		});
	}

	/**
	 * The base sizes are in sp and are scaled by fontSize. At 1.25, for example, the title becomes
	 * 22 × 1.25 = 27.5 and the ingredients 18 × 1.25 = 22.5.
	 */
	private void setupTextSize() {
		tvRecipeName.setTextSize(22.0f * fontSize);
		tvIngredientsTitle.setTextSize(20.0f * fontSize);
		tvIngredients.setTextSize(18.0f * fontSize);
		tvDirectionTitle.setTextSize(20.0f * fontSize);
		tvDirection.setTextSize(18.0f * fontSize);
		tvCooksnaps.setTextSize(20.0f * fontSize);
	}

	/**
	 * Uses the package name plus ".fontsize" in default shared preferences, the same key that
	 * getFontSize reads, and commit writes it synchronously.
	 */
	private void saveFontSize(float fontsize) {
		String PACKAGE_NAME = App.getContext().getPackageName();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(PACKAGE_NAME + ".fontsize", fontsize);
		editor.commit();
	}

	/**
	 * Returns 1.0 when no value has been saved.
	 */
	public float getFontSize() {
		String PACKAGE_NAME = App.getContext().getPackageName();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.getContext());
		return prefs.getFloat(PACKAGE_NAME + ".fontsize", 1.0f);
	}

	/**
	 * All four thumbnails start hidden, so only those whose files are found become visible. The
	 * main image shows the first listed image, or the thumbnail file when the list is empty.
	 */
	private void showSnapshots() {
		ivSnap1.setVisibility(View.GONE);
		ivSnap2.setVisibility(View.GONE);
		ivSnap3.setVisibility(View.GONE);
		ivSnap4.setVisibility(View.GONE);

		// image main folder
		imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ZebraRecipe/data" + "/" + favorite.getIdCat();
		String sImages = favorite.getImages().trim();
		int placeholderResId = ImageLoader.getRandomLoading();
		if (!"".equals(sImages)) {
			// For example, "a.jpg,b.png" with category 7 becomes ".../ZebraRecipe/data/7/a.jpg"
			// and ".../7/b.png". Only the whole string is trimmed, so any spaces around commas
			// stay in the names.
			String[] arrImages = sImages.split("\\,");
			for (int i = 0; i < arrImages.length; i++) {
				arrImages[i] = imageFolder + "/" + arrImages[i];
			}
			arrImagePaths = arrImages;

			// main image
			String path = arrImages[0];
			File f = new File(path);
			// normalizeFile may swap the extension, and the view is shown only if the result is an
			// existing regular file.
			f = normalizeFile(f, path);
			if (f.isFile()) {
				if (f.exists()) {
					ivMainImage.setVisibility(View.VISIBLE);
					Picasso.with(getActivity()).load(f)
							.placeholder(placeholderResId)
							.error(R.drawable.loading4)// default image
							.into(ivMainImage);
				} else {
					ivMainImage.setVisibility(View.GONE);
				}
			} else {
				ivMainImage.setVisibility(View.GONE);
			}

			// snapshot 1
			String path_1 = arrImages[0];
			// The first snapshot shows the same first image as the main image.
			File f_1 = new File(path_1);
			f_1 = normalizeFile(f_1, path_1);
			if (f_1.isFile()) {
				if (f_1.exists()) {
					ivSnap1.setVisibility(View.VISIBLE);
					Picasso.with(getActivity()).load(f_1)
							.placeholder(placeholderResId)
							.error(R.drawable.loading4)// default image
							.into(ivSnap1);
				} else {
					ivSnap1.setVisibility(View.GONE);
				}
			} else {
				ivSnap1.setVisibility(View.GONE);
			}
			// snapshot 2
			if (arrImages.length >= 2) {
				// Snapshots 2 to 4 are filled only when that many images are listed; otherwise
				// they stay hidden from the first step.
				String path_2 = arrImages[1];
				File f_2 = new File(path_2);
				f_2 = normalizeFile(f_2, path_2);
				if (f_2.isFile()) {
					if (f_2.exists()) {
						ivSnap2.setVisibility(View.VISIBLE);
						Picasso.with(getActivity()).load(f_2)
								.placeholder(placeholderResId)
								.error(R.drawable.loading4)// default image
								.into(ivSnap2);
					} else {
						ivSnap2.setVisibility(View.GONE);
					}
				} else {
					ivSnap2.setVisibility(View.GONE);
				}
			}
			// snapshot 3
			if (arrImages.length >= 3) {
				String path_3 = arrImages[2];
				File f_3 = new File(path_3);
				f_3 = normalizeFile(f_3, path_3);
				if (f_3.isFile()) {
					if (f_3.exists()) {
						ivSnap3.setVisibility(View.VISIBLE);
						Picasso.with(getActivity()).load(f_3)
								.placeholder(placeholderResId)
								.error(R.drawable.loading4)// default image
								.into(ivSnap3);
					} else {
						ivSnap3.setVisibility(View.GONE);
					}
				} else {
					ivSnap3.setVisibility(View.GONE);
				}
			}
			// snapshot 4
			if (arrImages.length >= 4) {
				String path_4 = arrImages[3];
				File f_4 = new File(path_4);
				f_4 = normalizeFile(f_4, path_4);
				if (f_4.isFile()) {
					if (f_4.exists()) {
						ivSnap4.setVisibility(View.VISIBLE);
						Picasso.with(getActivity()).load(f_4)
								.placeholder(placeholderResId)
								.error(R.drawable.loading4)// default image
								.into(ivSnap4);
					} else {
						ivSnap4.setVisibility(View.GONE);
					}
				} else {
					ivSnap4.setVisibility(View.GONE);
				}
			}

			// event click snap 1
			ivSnap1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each thumbnail opens the pager on the full path list at its own index, from
					// 0 to 3, while the view-all label opens it at 0.
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("IMAGES_KEY", arrImagePaths);
					intent.putExtra("IMAGE_POSITION_KEY", 0);
					startActivity(intent);
				}
			});
			// event click snap 2
			ivSnap2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("IMAGES_KEY", arrImagePaths);
					intent.putExtra("IMAGE_POSITION_KEY", 1);
					startActivity(intent);
				}
			});
			// event click snap 3
			ivSnap3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("IMAGES_KEY", arrImagePaths);
					intent.putExtra("IMAGE_POSITION_KEY", 2);
					startActivity(intent);
				}
			});
			// event click snap 4
			ivSnap4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("IMAGES_KEY", arrImagePaths);
					intent.putExtra("IMAGE_POSITION_KEY", 3);
					startActivity(intent);
				}
			});
			// event view all snapshot
			tvViewallSnaps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);
					intent.putExtra("IMAGES_KEY", arrImagePaths);
					intent.putExtra("IMAGE_POSITION_KEY", 0);
					startActivity(intent);
				}
			});
		} else {
			// cooksnaps text view
			tvViewallSnaps.setVisibility(View.GONE);

			// main image
			String path = imageFolder + "/" + favorite.getThumbnail();
			// With no image list, the main image falls back to the thumbnail name in the same
			// folder, and the snapshots stay hidden.
			File f = new File(path);
			f = normalizeFile(f, path);
			if (f.isFile()) {
				if (f.exists()) {
					ivMainImage.setVisibility(View.VISIBLE);
					Picasso.with(getActivity()).load(f)
							.placeholder(placeholderResId)
							.error(R.drawable.loading4)// default image
							.into(ivMainImage);
				} else {
					ivMainImage.setVisibility(View.GONE);
				}
			} else {
				ivMainImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tries other extensions only when the given file is missing, in the order .jpg, .jpeg, .png.
	 * For example, a missing "x.png" tries "x.jpg", then "x.jpeg", then "x.png" again. The last
	 * candidate is returned even if it is absent, so callers still check it, and a path with any
	 * other extension comes back unchanged.
	 */
	private File normalizeFile(File f, String path) {
		if (!f.exists()) {
			String s = path.replaceAll("\\.png$", ".jpg").replaceAll("\\.jpeg$",
					".jpg");
			f = new File(s);
			if (!f.exists()) {
				String s1 = s.replaceAll("\\.jpg$", ".jpeg");
				f = new File(s1);
				if (!f.exists()) {
					String s2 = s1.replaceAll("\\.jpeg$", ".png");
					f = new File(s2);
				}
			}
		}
		return f;
	}
}

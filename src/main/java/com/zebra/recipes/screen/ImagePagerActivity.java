/*
 * Shows image files full screen in a ViewPager built in code, one ImageView per page, each loaded
 * by Picasso from a file path. The paths come in a string array extra and the start page in an int
 * extra that defaults to 0.
 */
package com.zebra.recipes.screen;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.utils.ImageLoader;

import java.io.File;

// the images of a recipe, one a page
public class ImagePagerActivity extends MainActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// This extra must be present; getCount reads the array's length.
	final String[] imagePaths = getIntent().getStringArrayExtra("IMAGES_KEY");
	ViewPager pager = new ViewPager(this);
	setContentView(pager);
	pager.setAdapter(new PagerAdapter() {
	    @Override
	    public int getCount() {
		return imagePaths.length;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own ImageView, so this identity test links views to pages.
		return view == object;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(ImagePagerActivity.this);
		Picasso.with(ImagePagerActivity.this).load(new File(imagePaths[position]))
			.placeholder(ImageLoader.getRandomLoading()).error(R.drawable.loading4)
			.into(imageView);
		// Views are added and removed by hand because this adapter has no fragments; destroyItem
		// undoes this add.
		container.addView(imageView);
		return imageView;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	    }
	});
	// Set after the adapter so the position is checked against the page count.
	pager.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION_KEY", 0));
    }
}

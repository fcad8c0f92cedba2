/*
 * Binds drawer items onto plain TextViews. An item with a title is a header with no icon; any
 * other item shows its name with its image on the left. Its text-appearance code then picks large,
 * medium or small text, and its background code picks white or transparent.
 */
package com.zebra.recipes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zebra.recipes.object.DrawerItem;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
	super(context, layoutResourceID, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	TextView view = (TextView) super.getView(position, convertView, parent);
	DrawerItem item = getItem(position);

	// Both branches set the icon, so a recycled row never keeps an icon from the item it showed
	// before.
	if (item.getTitle() != null) {
	    // a header
	    view.setText(item.getTitle());
	    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	} else {
	    view.setText(item.getItemName());
	    view.setCompoundDrawablesWithIntrinsicBounds(item.getImgResID(), 0, 0, 0);
	}

	// Any code other than large or medium falls through to small.
	if (item.getTextAppearance() == DrawerItem.textAppearanceLarge) {
	    view.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
	} else if (item.getTextAppearance() == DrawerItem.textAppearanceMedium) {
	    view.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
	} else {
	    view.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
	}

	// Both branches set a colour, so a recycled view never keeps an earlier row's background.
	if (item.getBackground() == DrawerItem.backgroundWhite) {
	    view.setBackgroundColor(Color.WHITE);
	} else {
	    view.setBackgroundColor(Color.TRANSPARENT);
	}
	return view;
    }
}

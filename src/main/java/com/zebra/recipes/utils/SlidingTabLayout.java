/*
 * Builds one TextView tab per adapter page inside an inner strip, each tab taking an equal share
 * of the width. It listens to the pager so the strip redraws as pages scroll, and it forwards
 * every pager event to the listener given to setOnPageChangeListener. Colours come only from the
 * colorizer, and without one the strip draws nothing. setViewPager must be called after the pager
 * has its adapter.
 */
package com.zebra.recipes.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * A strip of tabs over a ViewPager, one a page, titled by the adapter's page titles;
 * the selected one is underlined with the colorizer's indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
	int getIndicatorColor(int position);

	int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	setHorizontalScrollBarEnabled(false);
	// fillViewport stretches the strip to the full width, so the equal weights fill it.
	setFillViewport(true);
	tabStrip = new TabStrip(context);
	addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
	tabStrip.tabColorizer = tabColorizer;
	tabStrip.invalidate();
    }

    /**
     * This class takes the pager's own listener slot, so other code must register here to receive
     * page events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
	viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
	this.viewPager = viewPager;
	// Old tabs are cleared so a second call does not append duplicates.
	tabStrip.removeAllViews();
	viewPager.setOnPageChangeListener(new InternalViewPagerListener());

	PagerAdapter adapter = viewPager.getAdapter();
	// 16 dp of padding on each side of a tab, in pixels; at density 2 that is 32 px.
	int padding = (int) (16 * getResources().getDisplayMetrics().density);
	for (int i = 0; i < adapter.getCount(); i++) {
	    TextView tab = new TextView(getContext());
	    tab.setText(adapter.getPageTitle(i));
	    tab.setGravity(Gravity.CENTER);
	    tab.setPadding(padding, padding, padding, padding);
	    // Copied into a final local so each click handler keeps its own index.
	    final int position = i;
	    tab.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    SlidingTabLayout.this.viewPager.setCurrentItem(position);
		}
	    });
	    // Zero width with weight 1 gives each tab an equal share of the strip.
	    tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}
	// Draws the indicator under the current page at once, before any scroll event arrives.
	tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    // positionOffset is how far the pager has moved from position toward the next page, from 0
	    // to 1.
	    tabStrip.onViewPagerPageChanged(position, positionOffset);
	    if (viewPagerPageChangeListener != null) {
		viewPagerPageChangeListener.onPageScrolled(position, positionOffset,
			positionOffsetPixels);
	    }
	}

	@Override
	public void onPageSelected(int position) {
	    tabStrip.onViewPagerPageChanged(position, 0f);
	    // Scrolls the strip so the selected tab's left edge is in view.
	    smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
	    if (viewPagerPageChangeListener != null) {
		viewPagerPageChangeListener.onPageSelected(position);
	    }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	    if (viewPagerPageChangeListener != null) {
		viewPagerPageChangeListener.onPageScrollStateChanged(state);
	    }
	}
    }

    private static class TabStrip extends LinearLayout {

	private final Paint paint = new Paint();
	private final float density;
	private TabColorizer tabColorizer;
	private int selectedPosition;
	private float selectionOffset;

	TabStrip(Context context) {
	    super(context);
	    // LinearLayout skips onDraw by default; this turns drawing on.
	    setWillNotDraw(false);
	    density = getResources().getDisplayMetrics().density;
	}

	void onViewPagerPageChanged(int position, float positionOffset) {
	    selectedPosition = position;
	    selectionOffset = positionOffset;
	    invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    int childCount = getChildCount();
	    // Nothing is drawn before tabs exist or when no colorizer is set.
	    if (childCount == 0 || tabColorizer == null) {
		return;
	    }
	    int height = getHeight();

	    // the indicator under the selected tab, sliding toward the next one while scrolling
	    View selected = getChildAt(selectedPosition);
	    float left = selected.getLeft();
	    float right = selected.getRight();
	    // Edges are blended by the offset; e.g. at 0.25, from a tab spanning 0 to 100 toward one
	    // spanning 100 to 200, the bar spans 25 to 125. The last tab has no next one, so the bar
	    // stays under it.
	    if (selectionOffset > 0f && selectedPosition < childCount - 1) {
		View next = getChildAt(selectedPosition + 1);
		left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
		right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
	    }
	    paint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
	    // The indicator is 3 dp high along the strip's bottom edge.
	    canvas.drawRect(left, height - 3 * density, right, height, paint);

	    // dividers between the tabs
	    for (int i = 0; i < childCount - 1; i++) {
		View child = getChildAt(i);
		paint.setColor(tabColorizer.getDividerColor(i));
		// Each divider is 1 dp wide at a tab's right edge and covers the middle half of the
		// height; the last tab gets none.
		canvas.drawRect(child.getRight(), height / 4f, child.getRight() + density,
			height * 3 / 4f, paint);
	    }
	}
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: an empty banner that never fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        // no ad network is reachable: nothing to show
    }
}

/*
 * Base activity for the app's screens: it adds a bottom banner ad, shows an interstitial once
 * shared usage counters reach given limits, sizes a navigation drawer, and tracks whether the app
 * is in the foreground. onResume and onPause set MarketingCommon.isAppOnForeGround, so a subclass
 * that overrides them must call super to keep that flag right.
 */
package com.zebra.recipes;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zebra.recipes.marketing.MarketingCommon;
import com.zebra.recipes.utils.DeviceUtils;

public class MainActionBarActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;

    /**
     * When isShow is false nothing is added; otherwise a full-width banner is laid over the
     * content root with bottom gravity, using FrameLayout params.
     */
    public void loadAds(boolean isShow) {
        if (!isShow) {
            return;
        }
        AdView adView = new AdView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        ((ViewGroup) findViewById(android.R.id.content)).addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialAd() {
        // Each call makes a new ad; the listener shows it once loading finishes, so the ad appears
        // asynchronously after loadAd returns.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void tryLoadInterstitialAd(int useAppCount, int seconds) {
        // Both limits must be met; e.g. (3, 120) needs at least 3 uses and 120 counted seconds.
        // The seconds count restarts at 0 even if the ad then fails to load.
        if (MarketingCommon.USE_APP_COUNT >= useAppCount && MarketingCommon.countSeconds >= seconds) {
            loadInterstitialAd();
            MarketingCommon.countSeconds = 0;
        }
    }

    public void setDrawerWidth(View drawer) {
        DeviceUtils device = new DeviceUtils(this);
        // Width is the screen width in dp less 56, capped at 320; e.g. a 360 dp screen gives 304
        // dp, which is then turned into pixels by density.
        float widthDip = Math.min(device.getWidthDip() - 56, 320);
        ViewGroup.LayoutParams params = drawer.getLayoutParams();
        params.width = (int) (widthDip * device.getDensity());
        drawer.setLayoutParams(params);
    }

    /**
     * Empty here; HomeCountryAdapter calls it after a country is picked, and subclasses can
     * override it.
     */
    public void changeCountry() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MarketingCommon.isAppOnForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MarketingCommon.isAppOnForeGround = false;
    }
}

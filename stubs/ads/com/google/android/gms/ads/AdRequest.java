/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad network is reachable,
 * so requests carry nothing and no ad ever fills.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

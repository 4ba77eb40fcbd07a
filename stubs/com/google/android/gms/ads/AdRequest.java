// Stand-in for the Google Mobile Ads SDK's AdRequest: the SDK cannot be had here, and the
// screens only build an empty request to pass to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Facebook Audience Network SDK's AdListener: the SDK cannot be had here, so
// this declares just the four callbacks the screens implement.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

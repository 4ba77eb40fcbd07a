// Stand-in for the Facebook Audience Network SDK's AdSize: the SDK cannot be had here, and the
// screens only ever ask for a 50dp-high banner.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}

// Stand-in for the Facebook Audience Network SDK's Ad type: the SDK cannot be had here, so this
// is only the marker type the screens' AdListener callbacks receive.
package com.facebook.ads;

public interface Ad {
}

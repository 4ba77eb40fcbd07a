// Stand-in for the Facebook Audience Network SDK's AdError: the SDK cannot be had here; the
// stand-in AdView hands one to its listener for the error it always reports.
package com.facebook.ads;

public class AdError {
}

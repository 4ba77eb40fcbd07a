// Stand-in for the Play services location entry point: the real library cannot be had here and
// only talks to the Play services app, so this hands out the stand-in client below.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

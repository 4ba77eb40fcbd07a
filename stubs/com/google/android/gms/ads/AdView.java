// Stand-in for the Google Mobile Ads SDK's AdView: no ad network is reachable here, so it is a
// plain empty view (inflatable from layouts) and loadAd shows nothing. Showing no ad, it measures
// to no height, as wide as its parent gives.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}

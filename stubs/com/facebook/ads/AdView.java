// Stand-in for the Facebook Audience Network SDK's AdView: no ad network is reachable here, so
// loadAd always fails. The error is posted to the main thread because the screens call
// setAdListener after loadAd; the listener is read when the post runs. It shows no ad, so it
// measures to no height, as wide as its parent gives.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener;
            if (current != null && !destroyed) {
                current.onError(this, new AdError());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

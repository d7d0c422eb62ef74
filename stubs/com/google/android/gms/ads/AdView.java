/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain view of the ad size. A load succeeds later, on the main looper, as a real one would.
 */
public class AdView extends View
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = null;
    private AdSize adSize = null;

    public AdView(Context context)
    {
        super(context);
    }

    /** The stand-in serves every ad unit alike. */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize size)
    {
        adSize = size;
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    /**
     * Always reports a load, unlike the SDK, which fetches over the network and can fail.
     */
    public void loadAd(AdRequest request)
    {
        handler.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** Nothing runs in the background here, so there is nothing to pause or resume. */
    public void pause() {}

    public void resume() {}

    public void destroy()
    {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }
}

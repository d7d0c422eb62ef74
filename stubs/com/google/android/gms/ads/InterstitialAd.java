/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A load succeeds later, on the main looper. With no screen to show on, a shown ad closes at once.
 */
public class InterstitialAd
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = null;
    private boolean loaded = false;

    public InterstitialAd(Context context) {}

    /** The stand-in serves every ad unit alike. */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * In the SDK, onAdClosed waits until the user dismisses the ad.
     */
    public void show()
    {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A load succeeds later, on the main looper. With no screen to play on, a shown video grants a
 * reward of 1 at once and closes.
 */
public class RewardedVideoAd
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener adListener = null;
    private boolean loaded = false;

    public RewardedVideoAd() {}

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        adListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) adListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Never calls opened or started, which the SDK calls as the video plays.
     */
    public void show()
    {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) {
            adListener.onRewarded(new RewardItem(1));
            adListener.onRewardedVideoAdClosed();
        }
    }

    /** Nothing runs in the background here, so there is nothing to pause or resume. */
    public void pause(Context context) {}

    public void resume(Context context) {}
}

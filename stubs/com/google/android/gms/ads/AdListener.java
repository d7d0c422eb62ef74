/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads;

public class AdSize
{
    /** 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}

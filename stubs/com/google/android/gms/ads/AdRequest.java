/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private AdRequest() {}

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain replacement with only
 * the members that AdsManager calls. It fetches and shows no real ad.
 */
package com.google.android.gms.ads.reward;

public class RewardItem
{
    private final int amount;

    RewardItem(int amount)
    {
        this.amount = amount;
    }

    public int getAmount()
    {
        return amount;
    }
}

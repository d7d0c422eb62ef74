package ads;

/**
 * Handed to AdsManager.showInterstitialAd by the app; told when an interstitial closes.
 */
public interface InterstitialCallback
{
    /**
     * A later show without a callback does not call it again.
     */
    void closeCallback();
}

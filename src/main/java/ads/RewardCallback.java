package ads;

/**
 * Handed to AdsManager.showRewardedVideoAd by the app; receives the amount of each reward earned.
 */
public interface RewardCallback
{
    /**
     * A show while no video is loaded never calls it.
     */
    void getReward(int amount);
}

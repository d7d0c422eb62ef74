package ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The example: an app's Activity under Robolectric that uses AdsManager for every ad job and prints
 * AdsManager's log lines and what its callbacks receive. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerExample
{
    @Test
    public void run()
    {
        // Sends Android log lines, AdsManager's among them, to standard output.
        ShadowLog.stream = System.out;
        // The remote check runs on this thread, and its result arrives when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("app package: " + activity.getPackageName());

        AdsManager ads = new AdsManager(activity, AdsManager.BannerType.BOTTOM,
                AdsManager.InterstitialType.MANUALSHOW, AdsManager.RewardedVideoType.NORMAL, true, true);
        // Runs what was posted to the main looper, such as ad loads, before readiness is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("interstitial ready: " + ads.interstitialAdReady());

        ads.showBannerAd();
        ads.hideBannerAd();
        ads.showInterstitialAd(() -> System.out.println("interstitial callback: closed"));
        ads.showRewardedVideoAd(amount -> System.out.println("reward callback: " + amount));
        // Runs the work the show calls posted, so their callbacks print before pause.
        shadowOf(Looper.getMainLooper()).idle();

        ads.pause();
        ads.resume();
        // Called last, because work still queued when it runs is dropped.
        ads.destroy();
        System.out.println("paused, resumed and destroyed");
    }
}

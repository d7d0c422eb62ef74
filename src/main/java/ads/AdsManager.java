/*
 * Shows AdMob banner, interstitial and rewarded video ads for one Android context, after an
 * optional remote check that can switch every ad off. Constructors store the ad types and either
 * start a background fetch of a per-package JSON URL or call initAdsManager at once; the fetch
 * result sets bBlock and decides in onPostExecute whether initAdsManager runs. initAdsManager
 * builds a Timer and a Handler, and both the timer tasks and the public show and hide methods post
 * numbered messages to that Handler, which makes the actual SDK calls. pause and resume gate the
 * timer tasks through isPause, and destroy cancels the timer, tears down the banner and drops
 * queued messages.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AdsManager
{
    /**
     * Stays null until initAdsManager runs, so every public show or hide call before then, or when
     * the check blocked ads, does nothing.
     */
    private MyHandler adHandler = null;
    private Timer adTimer = null;
    /**
     * Set by the remote check, true only when the response body is exactly "1"; every public show
     * or hide method returns early while it is true.
     */
    private boolean bBlock = false;
    /**
     * When non-null, the banner goes into a LinearLayout together with this view instead of into a
     * separate floating window.
     */
    private View webView = null;
    //app id
    private final String adsId = "YOUR_ADMOB_APP_ID";
    //banner id
    private final String bannerId = "YOUR_BANNER_AD_UNIT_ID";
    //interstitial id
    private final String interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    //rewardedVideo id
    private final String rewardedVideoId = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    /**
     * 3 * 60 * 1000 = 180000 ms: both the first delay and the period of the interstitial reload
     * task.
     */
    private final long interstitialRefresh = 3 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600000 ms: first delay and period of the automatic interstitial show,
     * scheduled only for AUTOSHOW.
     */
    private final long interstitialDelay = 10 * 60 *1000;
    /**
     * 180000 ms, the first delay and period of the rewarded video reload task.
     */
    private final long rewardedVideoRefresh = 3 * 60 * 1000;
    //ad about
    private AdView mBannerAd = null;
    private InterstitialAd mInterstitialAd = null;
    /**
     * While false, the first interstitial that loads is shown at once and the flag is then set;
     * once true, later loads only mark the ad ready. Passing true to a constructor skips that
     * immediate first show.
     */
    private boolean interstitialInitShow = false;
    /**
     * Becomes true on load only when interstitialInitShow is already set; message 3 skips
     * reloading while it is true, and message 4 clears it after showing.
     */
    private boolean interstitialAdReady = false;
    private RewardedVideoAd mRewardedVideoAd = null;
    /**
     * Set when a rewarded video loads and cleared when message 6 shows it; message 5 skips
     * reloading while it is true.
     */
    private boolean rewardedVideoAdReady = false;
    /**
     * Read by every timer task; while true they post nothing, so no reloads or automatic shows
     * happen in the background.
     */
    private boolean isPause = false;
    /**
     * Checked only in onPostExecute, so a check that completes after destroy does not create ads.
     */
    private boolean isDestroy = false;

    //callback
    private InterstitialCallback mInterstitialCallback = null;
    /**
     * Both callbacks are replaced on each show call that takes one, so only the most recent one is
     * invoked.
     */
    private RewardCallback mRewardCallback = null;
    //ad type
    private BannerType mBannerType = BannerType.NONE;
    private InterstitialType mInterstitialType = InterstitialType.NONE;
    private RewardedVideoType mRewardedVideoType = RewardedVideoType.NONE;

    /**
     * TOP and BOTTOM choose where the banner is placed; NONE creates no banner.
     */
    public enum BannerType { NONE, TOP, BOTTOM }
    /**
     * AUTOSHOW adds the periodic show task; MANUALSHOW only loads and reloads, leaving showing to
     * showInterstitialAd.
     */
    public enum InterstitialType { NONE, AUTOSHOW, MANUALSHOW }
    public enum RewardedVideoType { NONE, NORMAL }

    private Context mContext;
    /**
     * The check URL is this base plus the package name plus ".json", e.g. package "a.b" gives
     * baseUrl + "a.b.json".
     */
    private final String baseUrl = System.getProperty("ads.config.url", "https://ads-config.example/");

    /**
     * Always runs the remote check; rewarded video stays NONE.
     */
    public AdsManager(Context context, BannerType banner, InterstitialType interstitial)
    {
        mContext = context;
        mBannerType = banner;
        mInterstitialType = interstitial;
        //判断是否显示广告
        String packName = mContext.getPackageName();
        String url = baseUrl + packName + ".json";
        (new AsyncHttpTask()).execute(url);

    }
    /**
     * With check false, bBlock is cleared and ads are set up immediately, without any network
     * request.
     */
    public AdsManager(Context context, BannerType banner, InterstitialType interstitial, RewardedVideoType rewarded, boolean check)
    {
        mContext = context;
        mBannerType = banner;
        mInterstitialType = interstitial;
        mRewardedVideoType = rewarded;
        if (check)
        {
            String packName = mContext.getPackageName();
            String url = baseUrl + packName + ".json";
            (new AsyncHttpTask()).execute(url);
        }
        else
        {
            bBlock = false;
            initAdsManager();
        }
    }

    /**
     * Same as the constructor above, but the banner is laid out next to the given view.
     */
    public AdsManager(Context context, BannerType banner, InterstitialType interstitial, RewardedVideoType rewarded, boolean check, View view) {
        mContext = context;
        mBannerType = banner;
        mInterstitialType = interstitial;
        mRewardedVideoType = rewarded;
        webView = view;
        if (check) {
            String packName = mContext.getPackageName();
            String url = baseUrl + packName + ".json";
            (new AsyncHttpTask()).execute(url);
        }
        else
        {
            bBlock = false;
            initAdsManager();
        }
    }
    /**
     * noInitInterstitial true suppresses showing the first loaded interstitial on its own.
     */
    public AdsManager(Context context, BannerType banner, InterstitialType interstitial, RewardedVideoType rewarded,
                      boolean noInitInterstitial, boolean check)
    {
        mContext = context;
        mBannerType = banner;
        mInterstitialType = interstitial;
        mRewardedVideoType = rewarded;
        interstitialInitShow = noInitInterstitial;
        if (check)
        {
            String packName = mContext.getPackageName();
            String url = baseUrl + packName + ".json";
            (new AsyncHttpTask()).execute(url);
        }
        else
        {
            bBlock = false;
            initAdsManager();
        }
    }

    /**
     * Always runs the remote check, with no rewarded video.
     */
    public AdsManager(Context context, BannerType banner, InterstitialType interstitial, boolean noInitInterstitial)
    {
        mContext = context;
        mBannerType = banner;
        mInterstitialType = interstitial;
        interstitialInitShow = noInitInterstitial;
        //判断是否显示广告
        String packName = mContext.getPackageName();
        String url = baseUrl + packName + ".json";
        (new AsyncHttpTask()).execute(url);
    }
    /**
     * Only interstitials can be created here, since the banner type stays NONE.
     */
    public AdsManager(Context context, InterstitialType interstitial)
    {
        mContext = context;
        mInterstitialType = interstitial;
        //判断是否显示广告
        String packName = mContext.getPackageName();
        String url = baseUrl + packName + ".json";
        (new AsyncHttpTask()).execute(url);
    }

    /**
     * Fetches the check URL on a background thread and returns 1 for an HTTP 200 response, 0 for
     * any other status or an exception; bBlock is only written on the 200 path.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Starts at 0 so that the exception path also reports failure.
            Integer result = 0;
            HttpURLConnection urlConnection = null;

            try {
                /* forming th java.net.URL object */
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                    /* optional request header */
                urlConnection.setRequestProperty("Content-Type", "application/json");

                    /* optional request header */
                urlConnection.setRequestProperty("Accept", "application/json");

                    /* for Get request */
                urlConnection.setRequestMethod("GET");

                // This call sends the request and blocks until the status line arrives.
                int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // Lines are joined without separators, so a body of "1" followed by a newline
                    // still blocks, while " 1" or "true" does not.
                    String response = convertInputStreamToString(inputStream);
                    Log.v("AdsManager", response);
                    /* a response of "1" blocks all ads */
                    if (response.equals("1"))
                    {
                        bBlock = true;
                    }
                    else
                    {
                        bBlock = false;
                    }
                    result = 1; // Successful
                } else {
                    result = 0; //"Failed to fetch data!";
                }
            } catch (Exception e) {
                Log.d("AdsManager", e.getLocalizedMessage());
            } finally {
                // Runs on success and failure alike, releasing the connection.
                if (urlConnection != null) urlConnection.disconnect();
            }

            return result;
        }


        /**
         * Runs on the main thread after doInBackground finishes.
         */
        @Override
        protected void onPostExecute(Integer result) {
            /* Check complete. Set up the ads unless they are blocked or the host is gone */
            if (isDestroy) {
                return;
            }
            // Result 1 with bBlock false sets ads up; result 1 with bBlock true does nothing, so
            // adHandler stays null and every public call is ignored.
            if (result == 1) {
                if (bBlock == false)
                {
                    initAdsManager();
                }
            } else {
                // A failed check clears bBlock and still sets ads up, so an unreachable server
                // leaves ads on.
                bBlock = false;
                initAdsManager();
            }
        }

        /**
         * Reads with the platform default charset and drops line breaks while joining lines.
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            /* Close Stream */
            if (null != inputStream) {
                inputStream.close();
            }

            return result;
        }
    }

    /**
     * The timer and handler must exist before the init methods below, because their timer tasks
     * post to adHandler.
     */
    private void initAdsManager()
    {
        MobileAds.initialize(mContext, adsId);

        adTimer = new Timer();

        // Message codes: 1 show banner, 2 hide banner, 3 reload interstitial, 4 show interstitial,
        // 5 reload rewarded video, 6 show rewarded video.
        adHandler = new MyHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (mBannerAd != null) {
                            mBannerAd.setVisibility(View.VISIBLE);
                            Log.v("AdsManager", "showBannerAd");
                        }
                        break;

                    case 2:
                        if (mBannerAd != null) {
                            mBannerAd.setVisibility(View.GONE);
                            Log.v("AdsManager", "hideBannerAd");
                        }
                        break;

                    case 3:
                        // Skips reloading while an interstitial is loaded and waiting, so the
                        // ready ad is not replaced.
                        if (mInterstitialAd != null && !interstitialAdReady) {
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            Log.v("AdsManager", "loadInterstitialAd");
                        }
                        break;

                    case 4:
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            // Cleared so that the next code-3 message loads a fresh ad.
                            interstitialAdReady = false;
                        }
                        break;

                    case 5:
                        if (mRewardedVideoAd != null && !rewardedVideoAdReady) {
                            mRewardedVideoAd.loadAd(rewardedVideoId, new AdRequest.Builder().build());
                        }
                        break;

                    case 6:
                        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                            rewardedVideoAdReady = false;
                        }
                        break;
                }
            }
        };
        // Only the presence of webView chooses between the in-layout banner and the floating
        // window banner.
        if (mBannerType != BannerType.NONE){
            if (webView !=null){
                initWebViewBannerAd();
            }else{
                initBannerAd();
            }
        }
        if (mInterstitialType != InterstitialType.NONE)
            initInterstitialAd();
        if (mRewardedVideoType != RewardedVideoType.NONE)
            initRewardedVideoAd();
    }

    /**
     * Adds the banner as its own application panel window, pinned to the top or bottom of the
     * screen, and starts its first load.
     */
    private void initBannerAd()
    {
        mBannerAd = new AdView(mContext);
        mBannerAd.setAdUnitId(bannerId);
        mBannerAd.setAdSize(AdSize.BANNER);
        mBannerAd.loadAd(new AdRequest.Builder().build());
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.v("AdsManager", "BannerAd Loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("AdsManager", "BannerAd Failed To Load. errorCode: " + errorCode);
                // Only internal errors retry, and they retry at once; any other error code leaves
                // the banner without an ad.
                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    mBannerAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input keeps going to the app window beneath the banner.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (mBannerType == BannerType.TOP) {
            layoutParams.gravity = Gravity.TOP;
        } else if (mBannerType == BannerType.BOTTOM) {
            layoutParams.gravity = Gravity.BOTTOM;
        }

        // This window is removed again in destroy, where webView is null for this path.
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mBannerAd, layoutParams);
        Log.v("AdsManager", "initBannerAd");
    }

    /**
     * Casts mContext to Activity, so this path throws ClassCastException for any other context.
     */
    private void initWebViewBannerAd() {
        mBannerAd = new AdView(mContext);
        mBannerAd.setAdUnitId(bannerId);
        mBannerAd.setAdSize(AdSize.BANNER);
        mBannerAd.loadAd(new AdRequest.Builder().build());
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.v("AdsManager", "BannerAd Loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("AdsManager", "BannerAd Failed To Load. errorCode: " + errorCode);
                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    mBannerAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });



        Activity activity=(Activity)mContext;
        ViewGroup wvParentView = (ViewGroup) webView.getParent();
        LinearLayout parentView = new LinearLayout(mContext);
        // When the view has a parent, it is detached and re-hosted in a new vertical layout that
        // becomes the activity's content view.
        if (wvParentView != null && wvParentView != parentView) {
            wvParentView.removeView(webView);
            parentView.setOrientation(LinearLayout.VERTICAL);
            parentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
            // Weight 1 on the view and weight 0 on its layout let the view take all height the
            // banner leaves.
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

            parentView.addView(webView);
            activity.setContentView(parentView);
        }



        // Index 0 puts the banner above the view; appending puts it below.
        if (mBannerType == BannerType.TOP) {

            parentView.addView(mBannerAd, 0);
        } else if (mBannerType == BannerType.BOTTOM) {
            parentView.addView(mBannerAd);
        }
        Log.v("AdsManager", "initBannerAd");
    }

    /**
     * Loads the first interstitial at once, then schedules reloads and, for AUTOSHOW, periodic
     * shows.
     */
    private void initInterstitialAd()
    {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(interstitialId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The first successful load is shown immediately unless interstitialInitShow was
                // set; every later load only marks the ad ready.
                if (interstitialInitShow) {
                    interstitialAdReady = true;
                } else {
                    mInterstitialAd.show();
                    interstitialInitShow = true;
                }
            }

            @Override
            public void onAdClosed() {
                // Fires on every close, including automatic shows, whenever a callback has been
                // stored.
                if (mInterstitialCallback != null) {
                    mInterstitialCallback.closeCallback();
                }
            }
        });

        // Timer tasks run on the timer's own thread, so they post messages instead of touching ad
        // objects directly.
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (!isPause) {
                    Message msg = adHandler.obtainMessage();
                    msg.what = 3;
                    adHandler.sendMessage(msg);
                }
            }
        };
        TimerTask showTask = new TimerTask() {
            @Override
            public void run() {
                if (!isPause) {
                    Message msg = adHandler.obtainMessage();
                    msg.what = 4;
                    adHandler.sendMessage(msg);
                }
            }
        };
        // Reloads are attempted at 3, 6, 9 minutes and so on after setup.
        adTimer.schedule(refreshTask, interstitialRefresh, interstitialRefresh);
        if (mInterstitialType == InterstitialType.AUTOSHOW) {
            // At 10, 20, 30 minutes and so on a show is attempted; it only happens if an ad is
            // loaded at that moment.
            adTimer.schedule(showTask, interstitialDelay, interstitialDelay);
        }

        Log.v("AdsManager", "initInterstitialAd");
    }

    private void initRewardedVideoAd()
    {
        // The SDK returns a shared instance for this context, and its listener is set here.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.loadAd(rewardedVideoId, new AdRequest.Builder().build());
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedVideoAdReady = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoAdClosed() {}

            @Override
            public void onRewarded(RewardItem reward) {
                // Passes the reward amount to the most recently stored callback.
                if (mRewardCallback != null) {
                    mRewardCallback.getReward(reward.getAmount());
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {}
        });
        TimerTask refreshTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (!isPause)
                {
                    Message msg = adHandler.obtainMessage();
                    msg.what = 5;
                    adHandler.sendMessage(msg);
                }
            }
        };
        // Reload attempts come every three minutes; message 5 skips them while a loaded video is
        // waiting.
        adTimer.schedule(refreshTask, rewardedVideoRefresh, rewardedVideoRefresh);

        Log.v("AdsManager", "initRewardedVideoAd");
    }

    /**
     * Posts code 1; the handler ignores it while no banner exists.
     */
    public void showBannerAd()
    {
        if (!bBlock)
        {
            if (adHandler != null) {
                Message msg = adHandler.obtainMessage();
                msg.what = 1;
                adHandler.sendMessage(msg);
            }
        }

    }

    public void hideBannerAd()
    {
        if (!bBlock)
        {
            if (adHandler != null) {
                Message msg = adHandler.obtainMessage();
                msg.what = 2;
                adHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Posts code 4, which shows only a loaded interstitial, so an unloaded ad produces no show and
     * no callback.
     */
    public void showInterstitialAd()
    {
        if (!bBlock)
        {
            if (adHandler != null) {
                Message msg = adHandler.obtainMessage();
                msg.what = 4;
                adHandler.sendMessage(msg);
            }
        }

    }

    public void showInterstitialAd(InterstitialCallback callback)
    {
        if (!bBlock) {
            if (adHandler != null) {
                // Stored before posting, so this callback also fires for later interstitials that
                // close, until it is replaced.
                mInterstitialCallback = callback;
                Message msg = adHandler.obtainMessage();
                msg.what = 4;
                adHandler.sendMessage(msg);
            }
        }

    }
    public void showRewardedVideoAd(RewardCallback callback)
    {
        if (!bBlock)
        {
            if (adHandler != null) {
                // Stored before posting, so a reward from any later video also goes to this
                // callback.
                mRewardCallback = callback;
                Message msg = adHandler.obtainMessage();
                msg.what = 6;
                adHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Can only be true when interstitialInitShow was set at load time, because otherwise the first
     * load is shown directly.
     */
    public boolean interstitialAdReady()
    {
        return interstitialAdReady;
    }

    /**
     * Clearing isPause lets the timer tasks post again from their next run.
     */
    public void resume()
    {
        if (mBannerAd != null)   mBannerAd.resume();
        if (mRewardedVideoAd != null)   mRewardedVideoAd.resume(mContext);
        isPause = false;
    }

    /**
     * Messages already queued before this call still run.
     */
    public void pause()
    {
        if (mBannerAd != null)   mBannerAd.pause();
        if (mRewardedVideoAd != null)   mRewardedVideoAd.pause(mContext);
        isPause = true;
    }

    /**
     * Sets isDestroy first so that a pending check result does not create ads after teardown.
     */
    public void destroy()
    {
        isDestroy = true;
        // Cancelling stops all future timer tasks, so no new messages are posted.
        if (adTimer != null)  adTimer.cancel();
        if (mBannerAd != null)  mBannerAd.destroy();
        // The floating banner has its own window, which would outlive the host otherwise.
        if (mBannerAd != null && webView == null)  ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(mBannerAd);
        // Null removes every pending message, so queued show or load requests do not run after
        // destroy.
        if (adHandler != null)  adHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating it, so
     * initAdsManager must run on a thread that has one.
     */
    private static class MyHandler extends Handler
    {
        public MyHandler(){}
    }
}

/*
 * Robolectric tests that build an AdsManager on a fresh Activity and check what it does to the
 * window, the view tree, and the callbacks it is given. Ad loads and check results are posted to
 * the main looper, so each test calls idle() to run them before it asserts. Callbacks record into
 * the rewards list and the closes counter, which JUnit recreates for each test. The last three
 * tests serve a config file from a local HttpServer and point the ads.config.url system property
 * at it, so the remote check runs against known responses.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest
{
    private Activity activity;
    /**
     * Each reward amount passed to a callback through rewards::add is appended here, in arrival
     * order.
     */
    private final List<Integer> rewards = new ArrayList<>();
    private int closes = 0;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper, including tasks posted while it runs, so a load
     * and the show queued behind it both finish in one call.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The loop overwrites banner on every match, so this returns the last AdView in the window
     * manager's view list, or null when no banner window exists.
     */
    private static AdView floatingBanner()
    {
        AdView banner = null;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof AdView) banner = (AdView) view;
        }
        return banner;
    }

    @Test
    public void floatingBannerIsAPanelAtTheChosenEdgeThatShowsAndHides()
    {
        AdsManager top = new AdsManager(activity, AdsManager.BannerType.TOP, AdsManager.InterstitialType.NONE,
                AdsManager.RewardedVideoType.NONE, false);
        AdView banner = floatingBanner();
        // The test checks three things: the banner is a panel window, it cannot take key focus,
        // and it sits at the top edge chosen by BannerType.TOP.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(Gravity.TOP, params.gravity);

        // Visibility is read only after idle(), so the hide and show requests may be posted rather
        // than applied at once.
        top.hideBannerAd();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        top.showBannerAd();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A second manager adds another banner window, and floatingBanner() reads the newest one
        // when it comes last in the list.
        new AdsManager(activity, AdsManager.BannerType.BOTTOM, AdsManager.InterstitialType.NONE,
                AdsManager.RewardedVideoType.NONE, false);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) floatingBanner().getLayoutParams()).gravity);
    }

    /**
     * The host's content is a FrameLayout that holds a plain View given as the web view. The
     * asserts require AdsManager to put a vertical LinearLayout as the content's first child and
     * move that view into it.
     */
    private LinearLayout layoutWithBanner(AdsManager.BannerType type)
    {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        View webView = new View(host);
        frame.addView(webView);
        host.setContentView(frame);
        new AdsManager(host, type, AdsManager.InterstitialType.NONE, AdsManager.RewardedVideoType.NONE, false, webView);
        ViewGroup content = host.findViewById(android.R.id.content);
        LinearLayout layout = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertSame(layout, webView.getParent());
        return layout;
    }

    @Test
    public void bannerBesideAWebViewGoesAboveItForTopAndBelowItForBottom()
    {
        LinearLayout top = layoutWithBanner(AdsManager.BannerType.TOP);
        assertEquals(2, top.getChildCount());
        // With TOP the AdView is child 0, above the web view; with BOTTOM it is child 1, below it.
        assertTrue(top.getChildAt(0) instanceof AdView);

        LinearLayout bottom = layoutWithBanner(AdsManager.BannerType.BOTTOM);
        assertEquals(2, bottom.getChildCount());
        assertTrue(bottom.getChildAt(1) instanceof AdView);
    }

    @Test
    public void firstInterstitialIsShownAsSoonAsItLoads()
    {
        AdsManager manager = new AdsManager(activity, AdsManager.BannerType.NONE,
                AdsManager.InterstitialType.MANUALSHOW, AdsManager.RewardedVideoType.NONE, false);
        // The show is requested before any load has run. idle() then runs the load, the ad closes
        // once, and nothing loaded is left for the queued show.
        manager.showInterstitialAd(() -> closes++);
        idle();
        // Shown once as it loaded; the queued show then finds nothing loaded.
        assertEquals(1, closes);
        assertFalse(manager.interstitialAdReady());
    }

    @Test
    public void heldBackInterstitialWaitsUntilShownAndClosesToTheCallback()
    {
        AdsManager manager = new AdsManager(activity, AdsManager.BannerType.NONE,
                AdsManager.InterstitialType.AUTOSHOW, AdsManager.RewardedVideoType.NONE, true, false);
        idle();
        // With AUTOSHOW and these flags, the loaded interstitial is held back rather than shown,
        // so it reports ready.
        assertTrue(manager.interstitialAdReady());

        manager.showInterstitialAd(() -> closes++);
        idle();
        assertEquals(1, closes);
        assertFalse(manager.interstitialAdReady());

        // The held ad was used by the previous show and no new load has run, so this call closes
        // nothing and the count stays 1.
        manager.showInterstitialAd();
        idle();
        assertEquals(1, closes);
    }

    @Test
    public void rewardedVideoPaysItsAmountOnceShown()
    {
        AdsManager manager = new AdsManager(activity, AdsManager.BannerType.NONE,
                AdsManager.InterstitialType.NONE, AdsManager.RewardedVideoType.NORMAL, false);
        idle();
        manager.showRewardedVideoAd(rewards::add);
        idle();
        assertEquals(List.of(1), rewards);

        // The first show used the loaded video, and no second reward arrives, so the list still
        // holds one entry of 1.
        manager.showRewardedVideoAd(rewards::add);
        idle();
        assertEquals(List.of(1), rewards);
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number, so this collects every live timer
     * thread.
     */
    private static Set<Thread> timerThreads()
    {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void destroyStopsTheTimerRemovesTheBannerWindowAndDropsQueuedCalls() throws Exception
    {
        // This snapshot is subtracted from the later one so that timers still alive from other
        // tests are not counted.
        Set<Thread> before = timerThreads();
        AdsManager manager = new AdsManager(activity, AdsManager.BannerType.BOTTOM,
                AdsManager.InterstitialType.AUTOSHOW, AdsManager.RewardedVideoType.NORMAL, false);
        Set<Thread> timers = timerThreads();
        timers.removeAll(before);
        assertEquals(1, timers.size());
        idle();
        manager.pause();
        manager.resume();
        manager.showRewardedVideoAd(rewards::add);
        idle();
        assertEquals(List.of(1), rewards);

        AdView banner = floatingBanner();
        manager.hideBannerAd();
        // The hide is requested just before destroy. The banner staying VISIBLE after idle() shows
        // that destroy dropped the queued hide, and a null floatingBanner() shows its window was
        // removed.
        manager.destroy();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(floatingBanner() == null);
        Thread timer = timers.iterator().next();
        // join waits up to 5000 ms for the timer thread to end after destroy.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    /**
     * Serves body (or a 404 when null) for this app's config file, and builds a checking AdsManager,
     * destroyed before the check's result arrives when destroyFirst.
     */
    private void checkedAgainst(String body, boolean destroyFirst) throws Exception
    {
        // Port 0 lets the system pick a free port, and the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String path = "/" + activity.getPackageName() + ".json";
        server.createContext("/", exchange -> {
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A 200 is sent only when a body is given and the request path is exactly
            // "/<package>.json"; every other request gets a 404.
            boolean found = body != null && exchange.getRequestURI().getPath().equals(path);
            // For HttpServer, a length of -1 means no response body, which is used for the empty
            // 404.
            exchange.sendResponseHeaders(found ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("ads.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The check then runs on this thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            AdsManager manager = new AdsManager(activity, AdsManager.BannerType.BOTTOM,
                    AdsManager.InterstitialType.NONE, AdsManager.RewardedVideoType.NORMAL, true);
            // Before the check's result arrives, nothing is set up and calls are ignored.
            manager.showRewardedVideoAd(rewards::add);
            assertTrue(floatingBanner() == null);
            if (destroyFirst) manager.destroy();
            idle();
            // This show comes after idle(), which delivered the check result and ran any loads it
            // started, so it pays only when ads were allowed.
            manager.showRewardedVideoAd(rewards::add);
            idle();
        } finally {
            System.clearProperty("ads.config.url");
            server.stop(0);
        }
    }

    @Test
    public void remoteSwitchOfOneBlocksEveryAd() throws Exception
    {
        // A body of "1\n" blocks everything: no banner window appears and no reward is paid.
        checkedAgainst("1\n", false);
        assertTrue(floatingBanner() == null);
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void destroyBeforeTheSwitchAnswersSetsNothingUp() throws Exception
    {
        // Destroying before the allowing "0" answer arrives means nothing is set up afterwards.
        checkedAgainst("0", true);
        assertTrue(floatingBanner() == null);
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void remoteSwitchAllowsAdsForAnyOtherBodyOrAFailedFetch() throws Exception
    {
        checkedAgainst("0", false);
        assertTrue(floatingBanner() != null);
        assertEquals(List.of(1), rewards);

        // The first banner is removed so that floatingBanner() in the second run finds only the
        // new banner.
        activity.getWindowManager().removeViewImmediate(floatingBanner());
        rewards.clear();
        // A null body makes the server answer 404, and the asserts require ads to be allowed in
        // that case too.
        checkedAgainst(null, false);
        assertTrue(floatingBanner() != null);
        assertEquals(List.of(1), rewards);
    }
}

/*
 * Covers the banner, feed, interaction and splash loaders that render into AdTestBase's container,
 * and the loading view AdLoaderBase puts into the activity's content view. Each helper creates a
 * loader for an ad code, starts the load with a recording listener and returns the loader, so a
 * test can fire its SDK callbacks directly. Results are read from calls and from the view tree.
 * Errors are matched by prefix through await, which returns the full recorded call so that the
 * SDK's code text can be checked.
 */
package ad.loader;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeImageView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.adinfo.AdInfo;
import com.ofm.nativead.api.ExpressFeedInfo;
import com.ofm.splash.api.OfmSplash;
import com.ofm.splash.api.OfmSplashListener;
import com.tortaren.sdk.R;
import com.tortaren.sdk.tool.*;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqMaxFeedInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

import app.init.AdSdkManager;
import support.AdTestBase;
import support.Sdk;

/** Banner, feed, interaction and splash ads shown in the caller's views, and the ad-loading timer. */
public class ViewAdLoaderTest extends AdTestBase {

    /**
     * Starts the load into container at once; the returned loader lets a test fire its callbacks.
     */
    private QfqBannerAdLoader banner(String adCode) {
        QfqBannerAdLoader loader = ads().createBannerAdLoader(slot(adCode), activity);
        loader.loadBannerAd(container, listener(QfqBannerAdLoader.BannerAdListener.class));
        return loader;
    }

    private QfqFeedAdLoader feed(String adCode) {
        QfqFeedAdLoader loader = ads().createFeedAdLoader(slot(adCode), activity);
        loader.loadFeedAd(container, listener(QfqFeedAdLoader.FeedAdListener.class));
        return loader;
    }

    private QfqInteractionAdLoader interaction(ViewGroup into) {
        QfqInteractionAdLoader loader = ads().createInteractionAdLoader(slot("qfq_interaction_ad"), activity);
        loader.loadInteractionAd(into, listener(QfqInteractionAdLoader.InteractionAdListener.class));
        return loader;
    }

    /** A splash listener that also records the container's child changes. */
    private QfqSplashAdLoader.SplashAdListener splashListener() {
        // Replaces any earlier hierarchy listener, so "added" and "removed" land in calls in order
        // among the listener's own entries.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                calls.add("added");
            }

            public void onChildViewRemoved(View parent, View child) {
                calls.add("removed");
            }
        });
        return listener(QfqSplashAdLoader.SplashAdListener.class);
    }

    private View loadingView() {
        // Searches the whole content root for the tagged loading view; null means the timer's view
        // is gone.
        return activity.findViewById(android.R.id.content).findViewWithTag("qfq_ad_loading");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void maxBannerShowsAndPassesEvents() {
        MaxBannerLoader loader = (MaxBannerLoader) banner("qfq_banner_ad");
        await("onAdShow");
        // The Max banner fills the width at a height of 50dp.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getChildAt(0).getLayoutParams().width);
        assertEquals(dp(50), container.getChildAt(0).getLayoutParams().height);
        // onAdHidden reaches the listener as onDislikeClose.
        loader.onAdClicked(new MaxAd("max_banner_unit_01"));
        loader.onAdHidden(new MaxAd("max_banner_unit_01"));
        assertEquals("[onAdShow, onAdClicked, onDislikeClose]", calls.toString());
    }

    @Test
    public void topOnBannerShowsAndPassesEvents() {
        BannerAdLoader loader = (BannerAdLoader) banner("topon_banner_ad");
        await("onAdShow");
        View view = container.getChildAt(0);
        // This banner's width is the screen width less 70dp.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - dp(70), view.getLayoutParams().width);
        assertEquals(dp(50), view.getLayoutParams().height);
        // A click on the banner view itself reaches onAdClicked, and onBannerClose becomes
        // onDislikeClose.
        view.performClick();
        loader.onBannerClose(new AdInfo("topon_banner_unit_02"));
        assertEquals("[onAdShow, onAdClicked, onDislikeClose]", calls.toString());
    }

    @Test
    public void bannerDestroyStopsEvents() {
        // The first banner is destroyed before its load completes, so the single onAdShow recorded
        // is the second banner's.
        banner("qfq_banner_ad").onAdDestroy();
        QfqBannerAdLoader topOn = banner("topon_banner_ad");
        await("onAdShow");
        topOn.onAdDestroy();
        // After onAdDestroy, a click on the second child must not add onAdClicked.
        container.getChildAt(1).performClick();
        // A condition that is never true just runs the looper for 2 units, giving late callbacks
        // time to show up.
        Sdk.idleUntil(() -> false, 2);
        assertEquals("[onAdShow]", calls.toString());
    }

    @Test
    public void maxFeedShowsAndPreloadsNext() {
        assertTrue(feed("qfq_feed_ad") instanceof MaxFeedLoader);
        await("onAdShow");
        View view = container.getChildAt(0);
        assertEquals(dp(300), view.getLayoutParams().width);
        assertEquals(dp(250), view.getLayoutParams().height);
        // The second feed on the same code shows synchronously from the preloaded ad, so no await
        // is needed.
        feed("qfq_feed_ad"); // shows the ad preloaded after the first show, at once
        assertEquals("[onAdShow, onAdShow]", calls.toString());
        // an ad loaded without a view leaves the container empty
        MaxFeedLoader loader = (MaxFeedLoader) feed("qfq_feed_ad");
        // The feed info has a null view, so showAd must put nothing into the container.
        loader.showAd(new QfqMaxFeedInfo(new MaxNativeAdLoader("max_feed_unit_01", activity), null, new MaxAd("max_feed_unit_01")),
                listener(QfqFeedAdLoader.FeedAdListener.class));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void topOnFeedFillsNativeLayout() {
        assertTrue(feed("topon_feed_ad") instanceof FeedAdLoader);
        await("onAdShow");
        View view = container.getChildAt(0);
        assertEquals(dp(300), view.getLayoutParams().width);
        assertEquals(dp(250), view.getLayoutParams().height);
        // The native layout is filled from the ad's title, description, call-to-action and source.
        assertEquals("Sample native ad", text(view, R.id.native_ad_title));
        assertEquals("Native ad for placement topon_feed_unit_02", text(view, R.id.native_ad_desc));
        assertEquals("Install", text(view, R.id.native_ad_install_btn));
        assertEquals("Pangle", text(view, R.id.native_ad_from));
        // The icon area and the main image area each get an ATNativeImageView as their child.
        assertTrue(((ViewGroup) view.findViewById(R.id.native_ad_image)).getChildAt(0) instanceof ATNativeImageView);
        assertTrue(((ViewGroup) view.findViewById(R.id.native_ad_content_image_area)).getChildAt(0) instanceof ATNativeImageView);
        view.findViewById(R.id.native_ad_title).performClick();
        assertEquals("[onAdShow, onAdClicked]", calls.toString());

        // Express path: renderAdView with an ExpressFeedInfo hides the native title and icon, adds
        // the template as the only media child and gives it wrap-content height.
        View template = new View(activity);
        TopOnNativeAdRender render = new TopOnNativeAdRender(activity);
        View express = render.createView(activity);
        render.renderAdView(express, new ExpressFeedInfo(template));
        assertEquals(View.GONE, express.findViewById(R.id.native_ad_title).getVisibility());
        assertEquals(View.GONE, express.findViewById(R.id.native_ad_image).getVisibility());
        ViewGroup media = express.findViewById(R.id.native_ad_content_image_area);
        assertEquals(1, media.getChildCount());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, template.getLayoutParams().height);
    }

    @Test
    public void failedLoadsReachTheirCodes() {
        // Both SDKs fail their next loads. Each loader reports its own code prefix (7200/12200
        // banner, 7000/12000 feed, 7300 interaction) together with the SDK's error text.
        AppLovinSdk.failNextLoads = OfmSDK.failNextLoads = true;
        banner("qfq_banner_ad");
        assertTrue(await("onError[7200").contains("code:204"));
        banner("topon_banner_ad");
        assertTrue(await("onError[12200").contains("errCode:4001"));
        feed("qfq_feed_ad");
        assertTrue(await("onError[7000").contains("code:204"));
        feed("topon_feed_ad");
        assertTrue(await("onError[12000").contains("errCode:4001"));
        interaction(container);
        // While the interaction ad loads, the timer's ProgressBar sits in the content view; it is
        // removed once the error is reported.
        assertTrue(loadingView() instanceof ProgressBar);
        assertTrue(await("onError[7300").contains("code:204"));
        assertNull(loadingView());
    }

    @Test
    public void interactionInContainerOrOverlay() {
        // With a container given, the interaction ad is a MaxAdView placed directly inside it, at
        // the screen width less 70dp.
        assertTrue(interaction(container) instanceof AppLovinInteractionLoader);
        await("onAdShow");
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - dp(70), container.getChildAt(0).getLayoutParams().width);
        calls.clear();
        // With null, the loader builds a RelativeLayout overlay on the content view: child 0 at
        // 0.7 alpha, child 1 dismisses it, child 2 holds the ad.
        interaction(null);
        await("onAdShow");
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout overlay = null;
        // The last RelativeLayout under the content view is taken as the overlay.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RelativeLayout) overlay = (RelativeLayout) content.getChildAt(i);
        }
        assertEquals(0.7f, overlay.getChildAt(0).getAlpha(), 0.001f);
        assertTrue(overlay.getChildAt(2) instanceof MaxAdView);
        overlay.getChildAt(1).performClick();
        assertEquals("[onAdShow, onDismiss]", calls.toString());
        // Dismissing detaches the overlay from the content view.
        assertNull(overlay.getParent());
    }

    @Test
    public void splashShowsThenSkipEmptiesContainer() {
        ads().createSplashAdLoader(slot("qfq_splash_ad"), activity).loadSplashAd(container, splashListener());
        await("onSkip");
        // The splash view is added before onAdShow and removed after onSkip, which leaves the
        // container GONE.
        assertEquals("[added, onAdShow, onSkip, removed]", calls.toString());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void splashTimeoutDropsLateAd() throws Exception {
        TopOnSplashAdLoader loader = (TopOnSplashAdLoader) ads().createSplashAdLoader(slot("qfq_splash_ad"), activity);
        loader.loadSplashAd(container, splashListener());
        // The splash object's private listener field is read by reflection so that the timeout can
        // be fired straight into it.
        Field sdkListener = OfmSplash.class.getDeclaredField("listener");
        sdkListener.setAccessible(true);
        ((OfmSplashListener) sdkListener.get(loader.splash)).onAdLoadTimeout();
        // After the timeout only onTimeout may be recorded; running the looper checks that no
        // later load result reaches the listener.
        Sdk.idleUntil(() -> false, 2);
        assertEquals("[onTimeout]", calls.toString());
    }

    @Test
    public void backupSplashReportsOneAndFails12100() {
        // A backup splash with unit topon_un reports platform 1 on show.
        ads().createBackupSplashAdLoader(slot("qfq_splash_ad"), "topon_un", activity).loadSplashAd(container, splashListener());
        await("onAdShow");
        assertTrue(reported("QFQSplashAd", "onAdShow", "1"));
        calls.clear();
        QfqSplashAdLoader backup = ads().createBackupSplashAdLoader(slot("qfq_splash_ad"), "topon_splash", activity);
        // A null container fails synchronously with 12100 before any load starts.
        backup.loadSplashAd(null, splashListener());
        assertEquals("[onError[12100, container is Null, ]]", calls.toString());
        OfmSDK.failNextLoads = true;
        backup.loadSplashAd(container, splashListener());
        assertNotNull(await("onError[12100, errCode:4001"));
    }

    @Test
    public void loadingSelfTemplateAndTimerPause() throws Exception {
        // Puts a custom loading text into the config's model.template and applies it, so the
        // timer's view becomes a TextView with that text.
        JSONObject json = new JSONObject(AdSdkManager.getInstance().getConfigJson());
        json.getJSONObject("model").getJSONObject("template").put("adLoadingSelf", "Loading your ad");
        AdSdkManager.getInstance().applyAdConfig(json, new Gson().fromJson(json.toString(), QfqAdConfig.class));
        AdLoaderBase loader = (AdLoaderBase) ads().createInteractionAdLoader(slot("qfq_interaction_ad"), activity);
        // The timer is started directly, without any load.
        loader.startTimer();
        assertEquals("Loading your ad", ((TextView) loadingView()).getText().toString());
        // The view stays through the first 9 idle units (the result is expected false) and must be
        // gone within 2 more.
        Sdk.idleUntil(() -> loadingView() == null, 9);
        assertNotNull(loadingView());
        assertTrue(Sdk.idleUntil(() -> loadingView() == null, 2));
    }
}

/*
 * Tests of the icon loaders from createIconAdLoader, where the int argument picks the kind: 0
 * gives SpinIconAdLoader, 3 WebIconLoader, 2 StubIconAdLoader only when the config has an entry
 * for platform 2, and 1 a loader that shows an InteractiveAdView. Listeners come from the
 * inherited listener(), whose calls are kept as "name[args]" in calls and waited for with await.
 * container and activity are inherited too. Pages are read from the intents that the activity
 * starts.
 */
package ad.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.adfly.sdk.interactive.InteractiveAdView;
import com.google.gson.Gson;
import com.spin.ok.gp.OkSpin;
import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.QfqIconAdLoader.IconAdListener;
import com.tortaren.sdk.tool.QfqIconAdLoader.IconAdLoadListener;
import com.tortaren.sdk.tool.QfqIconAdLoader.IconRewardListener;
import com.tortaren.sdk.tool.inner.QfqSpinProxy;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import java.util.Collections;

import org.junit.Test;

import app.init.AdSdkManager;
import support.AdTestBase;

public class IconLoaderTest extends AdTestBase {

    private QfqIconAdLoader icon(int type) {
        return ads().createIconAdLoader(new QfqAdSlot.Builder().adViewAcceptedSize(200, 100).build(), activity, type);
    }

    /** Adds an interactive config entry before the served ones. */
    private void configure(String entry) {
        AdSdkManager.getInstance().getAdConfigModel().getInteractiveConfig().add(0, new Gson().fromJson(entry, QfqAdConfig.InteractiveConfig.class));
    }

    private String openedPage() {
        // getNextStartedActivity takes the oldest unread started intent, so each call returns the
        // page opened by the next show.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void okSpinLoadsShowsIconAndOpensPages() {
        QfqSpinProxy.readyIconMap.clear(); // not loaded yet
        OkSpin.failNextLoads = true;
        QfqIconAdLoader loader = icon(0);
        assertTrue(loader instanceof SpinIconAdLoader);
        // The first load fails with 3001, and a second load on the same loader succeeds once the
        // switch is off.
        loader.loadIconAd(listener(IconAdLoadListener.class));
        assertEquals("onError[3001, icon load failed]", await("onError"));
        OkSpin.failNextLoads = false;
        loader.loadIconAd(listener(IconAdLoadListener.class));
        await("onSuccess");
        // Showing twice into the same container still leaves a single icon view.
        loader.showIconAd(container, listener(IconAdListener.class));
        loader.showIconAd(container, listener(IconAdListener.class));
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertNotNull(await("onAdClicked"));
        calls.clear();
        // Showing without a container and showSpace each give onAdShow and then onAdClose.
        loader.showIconAd(listener(IconAdListener.class));
        loader.showSpace(listener(IconAdListener.class));
        await("onAdClose");
        assertEquals("[onAdShow, onAdClose, onAdShow, onAdClose]", calls.toString());
    }

    @Test
    public void okSpinPaysMatchedOrdersSummed() {
        OkSpin.addPendingOrder("coin_small");
        OkSpin.addPendingOrder("coin_big");
        // An order the config does not name adds nothing to the payout.
        OkSpin.addPendingOrder("not_configured");
        OkSpin.failNextShows = true;
        QfqIconAdLoader loader = icon(0);
        loader.queryRewards(listener(IconRewardListener.class));
        assertEquals("onError[3006, payout failed]", await("onError"));
        // The failed payout resets the sum, so the next query pays 10 + 50 once.
        OkSpin.failNextShows = false;
        loader.queryRewards(listener(IconRewardListener.class));
        assertEquals("onNotifySuccess[60]", await("onNotifySuccess"));
    }

    @Test
    public void adFlyAndWebIconShowViewOrPage() {
        String gaid = AdSdkManager.getInstance().getGaid();
        QfqIconAdLoader adFly = icon(1);
        adFly.showIconAd(container, listener(IconAdListener.class));
        View view = container.getChildAt(0);
        assertTrue(view instanceof InteractiveAdView);
        // The view's layout size is the 200 by 100 given through adViewAcceptedSize.
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(100, view.getLayoutParams().height);
        adFly.showIconAd(listener(IconAdListener.class));
        assertEquals("https://api.adfly.global/igr?partner=standin_adfly_key&widgetId=adfly_widget_01&adid=" + gaid, openedPage());
        assertTrue(icon(3) instanceof WebIconLoader);
        icon(3).showIconAd(listener(IconAdListener.class));
        assertEquals("http://127.0.0.1:18367/cashcat/index?placement=cashcat_icon_01&gaid=" + gaid, openedPage());
        // A page whose query holds escaped characters opens as configured.
        configure("{interactivePlatform:3,placementId:'c',interactionUrl:'http://h/p?back=https%3A%2F%2Fgame'}");
        icon(3).showIconAd(listener(IconAdListener.class));
        // A configured query with escaped characters is kept unchanged, and the gaid is appended
        // after an &.
        assertEquals("http://h/p?back=https%3A%2F%2Fgame&gaid=" + gaid, openedPage());
        // One onAdShow for each of the four shows, whether it showed a view or opened a page.
        assertEquals("[onAdShow, onAdShow, onAdShow, onAdShow]", calls.toString());
    }

    @Test
    public void placeholderIconAnswersMinusOne() {
        // With no interactive entry for platform 2 there is no loader; after one is added, every
        // method answers -1.
        assertNull(icon(2));
        configure("{interactivePlatform:2,placementId:'roulax_01'}");
        QfqIconAdLoader loader = icon(2);
        assertTrue(loader instanceof StubIconAdLoader);
        loader.loadIconAd(listener(IconAdLoadListener.class));
        loader.showIconAd(container, listener(IconAdListener.class));
        loader.showIconAd(listener(IconAdListener.class));
        loader.showSpace(listener(IconAdListener.class));
        loader.queryRewards(listener(IconRewardListener.class));
        assertEquals(Collections.nCopies(5, "onError[-1, Method not implemented]"), calls);
    }
}

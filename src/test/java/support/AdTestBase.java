package support;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortaren.sdk.tool.QfqAdManager;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.loader.AdCache;

/** Each test starts the SDK through the manifest's Application and gets an activity, a container and recorded calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected Activity activity;
    protected FrameLayout container;
    /** Listener calls in order, as "name" or "name[arg, ...]". */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() {
        reset();
        AdCache.cacheMap.clear();
        activity = Sdk.awaitInit();
        container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
    }

    /** Also leaves Unity's messages empty for the next test, which may be another class's. */
    @After
    public void reset() {
        Sdk.resetStandIns();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    protected static QfqAdManager ads() {
        return QfqAdSdk.getAdManager();
    }

    protected static QfqAdSlot slot(String adCode) {
        return new QfqAdSlot.Builder().adCode(adCode).build();
    }

    protected int dp(int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /** A listener of the interface that records each call in calls. */
    protected <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    /** Runs the main looper until a call starting with prefix is recorded; returns it or null. */
    protected String await(String prefix) {
        Sdk.idleUntil(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)), 40);
        return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(null);
    }

    /** Whether the backend gets an ad event of className and method with this paramValue. */
    protected static boolean reported(String className, String method, String paramValue) {
        return Sdk.idleUntil(() -> Sdk.backend.eventsAt("adevent").stream().anyMatch(r -> className.equals(r.param("className"))
                && method.equals(r.param("methodName"))
                && paramValue.equals(URLDecoder.decode(r.param("paramValue"), StandardCharsets.UTF_8))), 30);
    }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.utils.XMilesUnityHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity host's part, run by ./start and kept out of the test suite: Robolectric creates
 * UnityPlayerApplication from the manifest, which starts the SDK against the backend stand-in.
 * The host gives UnityPlayer an activity, waits for Init|Success, then calls XMilesUnityHelper's
 * static methods by name as Unity does. The calls come from the system property example.calls:
 * calls separated by ';', each a method name followed by its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("example.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!idleUntil("OnSdkCallBack|Init|Success", 60)) {
            System.out.println("Init|Success did not arrive");
            return;
        }
        for (String call : System.getProperty("example.calls", "").split(";")) {
            List<String> words = new ArrayList<>(Arrays.asList(call.trim().split("\\s+")));
            if (words.get(0).isEmpty()) continue;
            Object result = invoke(words.remove(0), words);
            System.out.println("call " + call.trim() + " -> " + result);
            idleUntil(null, 3);
        }
    }

    /**
     * Activity and Context parameters are filled by the host; the rest take the given strings,
     * each converted to its parameter's type, as Unity passes typed values.
     */
    private static Object invoke(String name, List<String> args) throws Exception {
        for (Method method : XMilesUnityHelper.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            // Only a method taking exactly the values given is called.
            if (Arrays.stream(types).filter(t -> !Context.class.isAssignableFrom(t)).count() != args.size()) continue;
            try {
                List<Object> values = new ArrayList<>();
                int next = 0;
                for (Class<?> type : types) {
                    values.add(Context.class.isAssignableFrom(type) ? UnityPlayer.currentActivity : typed(args.get(next++), type));
                }
                return method.invoke(null, values.toArray());
            } catch (java.lang.reflect.InvocationTargetException e) {
                return e.getCause();
            } catch (IllegalArgumentException e) {
                return e;
            }
        }
        return "no method " + name + " taking " + args.size() + " values";
    }

    private static Object typed(String value, Class<?> type) {
        if (type == long.class) return Long.parseLong(value);
        if (type == int.class) return Integer.parseInt(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        return value;
    }

    /** Runs the main looper, letting answers from the backend arrive, until the message is seen. */
    private static boolean idleUntil(String message, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            if (message != null && UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SDKGaming|" + message))) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return message == null;
    }
}

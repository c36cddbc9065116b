/*
 * Keeps at most one default-network callback per context in a concurrent map. registerListener
 * first calls unregisterListener for that context, so a second registration replaces the first
 * rather than adding a second callback. Each callback turns onAvailable into true and onLost into
 * false for its listener, and runs on a handler bound to the main looper. unregisterListener
 * unregisters only when the map held a callback, so calling it for an unknown context does
 * nothing.
 */
package sdk.ad.internal.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.tortaren.sdk.tool.network.INetConnectedListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells a listener, on the main thread, when the default network connects or is lost. One
 * listener per context.
 */
public class NetConnectivityMonitor {

    private static final NetConnectivityMonitor INSTANCE = new NetConnectivityMonitor();

    /**
     * Keyed by the Context object itself, so unregisterListener must receive the same context that
     * was registered, or the callback stays registered.
     */
    private final Map<Context, ConnectivityManager.NetworkCallback> callbacks = new ConcurrentHashMap<>();

    public static NetConnectivityMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any listener already registered for this context.
     */
    public void registerListener(Context context, final INetConnectedListener listener) {
        unregisterListener(context);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onNetConnected(true);
            }

            @Override
            public void onLost(Network network) {
                listener.onNetConnected(false);
            }
        };
        // The map entry is stored only after registration succeeds, so a failed registration
        // leaves nothing for this context.
        manager(context).registerDefaultNetworkCallback(callback, new Handler(Looper.getMainLooper()));
        callbacks.put(context, callback);
    }

    public void unregisterListener(Context context) {
        ConnectivityManager.NetworkCallback callback = callbacks.remove(context);
        if (callback != null) {
            manager(context).unregisterNetworkCallback(callback);
        }
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}

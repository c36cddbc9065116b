package ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One handle per activity for the ad-loading view. A handle's resume asks the global adapter to
 * show that view over its activity and pause hides it again. Activities are held weakly.
 */
public class AdViewRegistry {

    /**
     * Shows and hides the ad-loading view over an activity.
     */
    public interface Adapter {
        void show(Activity activity);

        void hide(Activity activity);
    }

    private static volatile AdViewRegistry instance = null;
    private static Adapter globalAdapter;

    private final Map<Activity, Handle> handles = new WeakHashMap<>();

    public static AdViewRegistry getInstance() {
        if (instance == null) {
            synchronized (AdViewRegistry.class) {
                if (instance == null) {
                    instance = new AdViewRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Adapter used by every handle from the next resume on.
     */
    public static void setGlobalAdapter(Adapter adapter) {
        globalAdapter = adapter;
    }

    /**
     * Returns the activity's handle, creating it on first use.
     */
    public synchronized Handle attach(Activity activity) {
        Handle handle = handles.get(activity);
        if (handle == null) {
            handle = new Handle(activity);
            handles.put(activity, handle);
        }
        return handle;
    }

    /**
     * Loading-view state of one activity. Repeated resume or pause calls do nothing.
     */
    public static class Handle {
        private final WeakReference<Activity> activityRef;
        // The adapter that showed the view, so it is also the one that hides it; null while hidden.
        private Adapter shownBy;

        Handle(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public synchronized void resume() {
            Activity activity = activityRef.get();
            if (shownBy != null || activity == null || globalAdapter == null) {
                return;
            }
            shownBy = globalAdapter;
            shownBy.show(activity);
        }

        public synchronized void pause() {
            if (shownBy == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity != null) {
                shownBy.hide(activity);
            }
            shownBy = null;
        }
    }
}

package com.tortaren.sdk.tool.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities through ActivityLifecycleCallbacks: the live ones (held weakly),
 * the last resumed one and how many are started. Only activities created after initialize are
 * seen.
 */
public class QfqLifeCycleManager {

    private static volatile QfqLifeCycleManager instance = null;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private String topActivityName;
    private int startedCount = 0;
    private Application application;

    public static QfqLifeCycleManager getInstance() {
        if (instance == null) {
            synchronized (QfqLifeCycleManager.class) {
                if (instance == null) {
                    instance = new QfqLifeCycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callbacks once per Application; it runs again on every config request.
     */
    public synchronized void initialize(Application application) {
        if (this.application == application) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(new WeakReference<>(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0) {
                    startedCount--;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity tracked = activities.get(i).get();
                    if (tracked == null || tracked == activity) {
                        activities.remove(i);
                    }
                }
            }
        });
    }

    /**
     * Fully qualified class name of the last resumed activity, or null before any resume.
     */
    public String getTopActivityName() {
        return topActivityName;
    }

    /**
     * Finishes every live activity whose fully qualified class name equals name.
     */
    public void finishActivitiesNamed(String name) {
        if (name == null) {
            return;
        }
        for (Activity activity : liveActivities()) {
            if (name.equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes all live activities, then kills this process.
     */
    public void exitApp() {
        for (Activity activity : liveActivities()) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * True while at least one activity is started.
     */
    public boolean isForeground() {
        return startedCount > 0;
    }

    private List<Activity> liveActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                list.add(activity);
            }
        }
        return list;
    }
}

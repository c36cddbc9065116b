/*
 * Process-wide singleton that initialises the IronSource mediation SDK and remembers when it has
 * succeeded. initIronSource reads the key from AdManager and starts IronSource.init. In the same
 * call it registers application lifecycle callbacks that forward resume and pause to IronSource,
 * and an impression listener whose latest data getImpressionData returns. isInitSuccess becomes
 * true only from the init-complete callback, so callers should wait for onSuccess before relying
 * on it.
 */
package com.tortaren.sdk.tool.inner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;

import app.init.AdSdkManager;
import ad.manager.AdManager;
import ad.manager.DeviceUtil;

/**
 * iron source 广告初始化
 */
public class QfqIronSourceManager {
  private boolean isInitSuccess = false;
  /**
   * Latest impression reported by IronSource: null until the first impression arrives, then
   * overwritten by each later one.
   */
  private ImpressionData mImpressionData;

  /**
   * Double-checked locking: the unlocked check skips synchronisation once the instance exists, and
   * the volatile field makes the fully built instance visible to other threads.
   */
  public static QfqIronSourceManager getInstance() {
    if (instance == null) {
      synchronized (QfqIronSourceManager.class) {
        if (instance == null) {
          instance = new QfqIronSourceManager();
        }
      }
    }
    return instance;
  }

  private static volatile QfqIronSourceManager instance = null;

  public ImpressionData getImpressionData() {
    return mImpressionData;
  }

  public void initIronSource(final Activity activity, final IQfqInitIronSourceListener listener) {
    if (isInitSuccess) {
      if (listener != null) {
        listener.onSuccess();
      }
      return;
    }

    // An empty ironsource key fails with code 13900 before IronSource is touched.
    String secretKey = AdManager.getAppId("ironsource");
    if (DeviceUtil.isEmpty(secretKey)) {
      if (listener != null) {
        listener.onFailed(13900, "is secret key is empty");
      }
      return;
    }
    IronSource.setAdaptersDebug(AdSdkManager.getInstance().isDebug());
    IronSource.init(activity, secretKey, new InitializationListener() {
      @Override
      public void onInitializationComplete() {
        // Set before onSuccess, so a listener that calls initIronSource again is answered at once.
        isInitSuccess = true;
        if (listener != null) {
          listener.onSuccess();
        }
      }
    });

    // Requires the SDK context to be the Application object; any other Context type throws
    // ClassCastException here.
    Application application = (Application) AdSdkManager.getInstance().getContext();
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

      }

      @Override
      public void onActivityStarted(Activity activity) {

      }

      @Override
      public void onActivityResumed(Activity activity) {
        // Activities whose class name starts with com.ironsource.sdk are skipped, so only host
        // activities drive IronSource's resume and pause.
        if (!activity.getClass().getName().startsWith("com.ironsource.sdk")) {
          IronSource.onResume(activity);
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {
        if (!activity.getClass().getName().startsWith("com.ironsource.sdk")) {
          IronSource.onPause(activity);
        }
      }

      @Override
      public void onActivityStopped(Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });
    IronSource.addImpressionDataListener(new ImpressionDataListener() {
      @Override
      public void onImpressionSuccess(ImpressionData data) {
        mImpressionData = data;
      }
    });
  }

  public boolean isInitSuccess() {
    return isInitSuccess;
  }

  public interface IQfqInitIronSourceListener {
    void onSuccess();

    void onFailed(int code, String message);
  }
}

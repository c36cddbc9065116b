/*
 * Full-screen activity that shows the host app's icon and name and, when its content is tapped,
 * sends the user back to the app and records QfqSensorsUtil events along the way. It closes at
 * once if the app is already in the foreground, and otherwise tracks callback_show. A content tap
 * tracks callback_click after 300 ms, asks NotificationHelper to return to the app, then checks
 * the top task with trackToBackAppClick 2 s after that. Every click finishes the activity
 * immediately, and the posted work runs later on the shared Handler.
 */
package com.tortaren.sdk.tool.ex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tortaren.sdk.R;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;
import com.tortaren.sdk.tool.manager.QfqLifeCycleManager;

import app.notify.NotificationHelper;

import java.util.List;

import org.json.JSONObject;

public class QfqExBackActivity extends QfqExBaseActivity implements View.OnClickListener {

    public static final String EX_CALLBACK_CLICK = "ex_callback_click";
    private ImageView mIconIm;
    private TextView mAppNameTv;
    private TextView mGoBackBtn;

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper
     * and still fire after finish().
     */
    private Handler mHandler = new Handler();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onClick(View v) {
        // Only the content area starts the return flow; the background layout and the close button
        // reach finish() alone.
        if (v.getId() == R.id.qfqExBackContentLayout) {
                // Posting the work means finish() below runs first and the return starts 300 ms
                // later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QfqSensorsUtil.track("callback_click",null);
                        NotificationHelper.goBackToApp(QfqExBackActivity.this, new NotificationHelper.Callback() {
                            @Override
                            public void onFinished() {
                                // The top-task check runs 2 s after NotificationHelper reports it
                                // has finished, so it sees the task state after the return.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        trackToBackAppClick(QfqExBackActivity.this);
                                    }
                                }, 2000);
                            }
                        });
                    }
                }, 300);
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is already in the foreground, the return skips the layout and the
        // callback_show event.
        if (QfqLifeCycleManager.getInstance().isForeground()) {
            finish();
            return;
        }
        hideStatusBar();
        fullScreen(this);
        setContentView(R.layout.qfq_ex_activity_back);
        initView();
        QfqSensorsUtil.track("callback_show",null);
    }

    private void initView() {
        mIconIm =  findViewById(R.id.qfqExBackIcon);
        mAppNameTv = findViewById(R.id.qfqExBackAppName);
        mGoBackBtn =findViewById(R.id.qfqExBackBtn);
        // If the own package cannot be resolved, the icon and name keep whatever the layout
        // defines.
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            mIconIm.setImageDrawable(applicationInfo.loadIcon(packageManager));
            String appName = applicationInfo.loadLabel(packageManager).toString();
            mAppNameTv.setText(appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.qfqExBackContentLayout).setOnClickListener(this);
        findViewById(R.id.qfqExBackLayout).setOnClickListener(this);
        findViewById(R.id.qfqExBackClose).setOnClickListener(this);
    }


    /**
     * Reports callback_succeeded only when the top task's top activity class name is contained in
     * the name of one of this package's declared activities. For example, top "com.x.Main" matches
     * "com.x.MainActivity". An empty task list leaves the name empty, so nothing is reported.
     * getRunningTasks(1) asks for at most one task, and on newer Android versions it returns only
     * the caller's own tasks.
     */
    public static void trackToBackAppClick(Context context) {
        Log.d("trackBackClick", "trackToBackAppClick: ");
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            String topActivityName = "";
            if (!runningTasks.isEmpty()) {
                ComponentName name = runningTasks.get(0).topActivity;
                topActivityName = name.getClassName();
            }
            // 栈顶 Activity 属于本应用时上报回到应用成功
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for(ActivityInfo info : activities) {
                if(!topActivityName.isEmpty() && info.name.contains(topActivityName)) {
                    QfqSensorsUtil.track("callback_succeeded", new JSONObject());
                    Log.d("trackBackClick", "topActivityName: " + topActivityName);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Passing 0, 0 removes the close animation on every finish path, including the back key
        // and all clicks.
        super.finish();
        overridePendingTransition(0, 0);
    }
}

/*
 * Singleton that times named startup steps with SystemClock.elapsedRealtime, keyed by name plus
 * event, and decides first-boot status from stored preferences. startStep records a start, and
 * endStep fills in end time and duration and advances a counter that labels later steps through
 * getStepName. isFirstBoot reads the stored flag and version code, and markFirstBoot writes both,
 * so later launches of the same version report false.
 */
package com.jd.sentry.performance.startup;

import android.os.SystemClock;

import com.jd.sentry.storage.preferences.SentryPreferences;
import com.jd.sentry.util.AppVersionUtils;
import com.jd.sentry.util.Log;

import java.util.HashMap;

/**
 * 启动耗时管理类
 */
public class StartUpManager {
    public static final String TAG = StartUpManager.class.getSimpleName();
    private static StartUpManager instance;
    private HashMap<String, StartUpStep> steps;
    /**
     * Ended steps plus one; used only to pick the stepName of newly started steps.
     */
    private int stepCounter = 1;

    private StartUpManager() {
        init();
    }

    public static synchronized StartUpManager getInstance() {
        if (instance == null) {
            instance = new StartUpManager();
        }
        return instance;
    }

    private void init() {
        steps = new HashMap<>();
    }

    public String getStepKey(int index) {
        String stepKey = "";
        // Keys exist only for 1 to 9, so 2 gives "step2"; any other index gives an empty string.
        if (index > 0 && index <= 9) {
            stepKey = "step" + index;
        }
        return stepKey;
    }

    public HashMap<String, StartUpStep> getSteps() {
        return this.steps;
    }

    //step初始化
    public void startStep(String name, String event) {
        StartUpStep stepInfo = new StartUpStep();
        stepInfo.startTime = SystemClock.elapsedRealtime();
        stepInfo.name = name;
        stepInfo.event = event;
        stepInfo.key = stepInfo.name + stepInfo.event;

        // A new start replaces an unfinished entry and restarts its clock, but a finished step
        // with the same key is kept untouched.
        if (steps.get(stepInfo.key) == null || !steps.get(stepInfo.key).finished) {
            stepInfo.stepName = getStepName(stepCounter);
            steps.put(stepInfo.key, stepInfo);
        }
    }

    public String getStepName(int index) {
        String stepName = "";
        // Indexes 1 and 2 map to step1, and 3 to 9 map to step3; outside 1 to 9 the name is empty.
        if (index > 0 && index <= 9) {
            if (index >= 1 && index < 3) {
                stepName = "step1";
            }
            if (index >= 3) {
    			stepName = "step3";
            }
        }
        return stepName;
    }

    public void clear() {
        if (steps != null)
            steps.clear();
    }

    //结束Step
    public void endStep(String name, String event) {
        long endTime = SystemClock.elapsedRealtime();
        StartUpStep step = steps.get(name + event);
        // Ending an unknown or already finished step is ignored, so the first end wins and
        // stepCounter advances once per step.
        if (step == null || step.finished) {
            return;
        }
        step.finished = true;
        step.endTime = endTime;
        step.duration = endTime - step.startTime;
        steps.put(step.key, step);
        stepCounter++;
        if (Log.LOGSWITCH) Log.d(TAG, step.name + "-->" + step.event + "-->" + step.duration);
    }


    /**
     * 历史存储标识
     */
    private static final String FIRST_BOOT_KEY = "shared_first_boot_key";

    /**
     * isFirstBoot: 是否新启动app(true:第一次启动或者版本升级后第一次启动)
     */
    public boolean isFirstBoot() {
        boolean isFirstBoot = SentryPreferences.getBoolean(FIRST_BOOT_KEY, true);
        if (!isFirstBoot) {
            //版本升级也会产生首次启动因素
            int versionCode = AppVersionUtils.getVersionCode();
            int oldVersionCode = SentryPreferences.getInt("shared_last_version_code", -1);
            if (Log.LOGSWITCH)
                Log.d(TAG, "old version code : " + oldVersionCode + " , current version code : " + versionCode);
            // With the flag already false, a launch still counts as first boot when the stored
            // version code differs, including the -1 default when none was saved.
            isFirstBoot = versionCode != oldVersionCode;
        }
        if (Log.LOGSWITCH) Log.d(TAG, "isFirstBoot : " + isFirstBoot);
        return isFirstBoot;
    }

    public void markFirstBoot() {
        if (Log.LOGSWITCH) Log.d(TAG, "mark first boot flag.");
        SentryPreferences.putBoolean(FIRST_BOOT_KEY, false);
        SentryPreferences.putInt("shared_last_version_code", AppVersionUtils.getVersionCode());
    }
}

/*
 * Builds the flat string map sent as a startup timing report. It holds fixed type fields, the
 * object's creation time, the static first-boot flag and figures derived from the steps held by
 * StartUpManager. fillStepInfo first writes defaults so the keys exist even with no steps, then
 * orders the steps by start time and derives per-segment gaps and a total.
 */
package com.jd.sentry.performance.startup;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.filter.TimeUtil;
import com.jd.sentry.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 启动信息
 */
public class StartUpInfo implements Serializable {

    public String dataType = "timeinfo";
    public String typeId = Configuration.MODULE_START_UP;
    public String chId = Configuration.ITEM_START_UP;
    /**
     * Captured once when the object is constructed, not when buildInfo runs.
     */
    public String occurTime = TimeUtil.getCurrentTime();
    //是否首次信息
    public static boolean isFirstBoot = false;
    //进程启动时间
    public static long startTime;


    private HashMap<String, String> fillStepInfo(HashMap<String, String> infoMap) {
        HashMap<String, StartUpStep> steps = StartUpManager.getInstance().getSteps();

        // These defaults, an empty order and zero times, remain when there are no steps.
        infoMap.put("startOrder", "");
        infoMap.put("timeStampStartApp", String.valueOf(0));
        infoMap.put("mToatl", String.valueOf(0));

        if (steps != null && !steps.isEmpty()) {
            StartUpStep[] sortedSteps = sortSteps(steps);
            int len = sortedSteps.length;
            // Segment keys are written only with exactly four steps. With starts 0, 100, 300, 500
            // and ends 50, 200, 400, 700: step1 = 200 - 0 = 200, step2 = 300 - 200 = 100, step3 =
            // 700 - 300 = 400.
            if (len == 4) {
                infoMap.put("startOrder", sortedSteps[0].name + "|||" + sortedSteps[3].name);
                infoMap.put(StartUpManager.getInstance().getStepKey(1), String.valueOf(sortedSteps[1].endTime - sortedSteps[0].startTime));
                infoMap.put(StartUpManager.getInstance().getStepKey(2), String.valueOf(sortedSteps[2].startTime - sortedSteps[1].endTime));
                infoMap.put(StartUpManager.getInstance().getStepKey(3), String.valueOf(sortedSteps[3].endTime - sortedSteps[2].startTime));
            }
            infoMap.put("timeStampStartApp", String.valueOf(sortedSteps[0].startTime));
            // The total spans from the earliest start to the end of the last-starting step, 700 in
            // the example above.
            infoMap.put("mToatl", String.valueOf(sortedSteps[len - 1].endTime - sortedSteps[0].startTime));
        }

        return infoMap;
    }

    private StartUpStep[] sortSteps(HashMap<String, StartUpStep> steps) {

        int len = steps.size();
        StartUpStep[] sortedSteps = new StartUpStep[len];

        Iterator<StartUpStep> iterator = steps.values().iterator();
        int index = 0;
        while (iterator.hasNext() && index < len) {
            StartUpStep step = iterator.next();
            sortedSteps[index++] = step;
        }
        //对step进行按时间排序
        for (int i = 1; i < sortedSteps.length; i++) {
            StartUpStep tmpStep = sortedSteps[i];
            int j = i;
            // Insertion sort by startTime; the strict less-than keeps steps with equal start times
            // in HashMap iteration order, which is not defined.
            while (j > 0 && (tmpStep.startTime - sortedSteps[j - 1].startTime) < 0) {
                sortedSteps[j] = sortedSteps[j - 1];
                --j;
            }
            sortedSteps[j] = tmpStep;
        }
        return sortedSteps;
    }

    public HashMap<String, String> buildInfo(String sessionId) {
        HashMap<String, String> xInfo = new HashMap<>();
        xInfo.put("sessionId", sessionId);
        xInfo.put("dataType", dataType);
        xInfo.put("typeId", typeId);
        xInfo.put("chId", chId);
        xInfo.put("occurTime", occurTime);
        xInfo.put("mIsFirstBoot", String.valueOf(isFirstBoot));
        xInfo = fillStepInfo(xInfo);
        if (Log.LOGSWITCH)
            Log.d("StartUp StepInfo ==> { sessionId ： " + sessionId + "\n dataType : " + dataType + "\n typeId : " + typeId + "\n chId : " + chId + "\n isFirstBoot : " + isFirstBoot
                    + "\n startOrder : " + xInfo.get("startOrder")
                    + "\n step1 : " + xInfo.get("step1")
                    + "\n step2 : " + xInfo.get("step2")
                    + "\n step3 : " + xInfo.get("step3")
                    + "\n timeStampStartApp : " + xInfo.get("timeStampStartApp")
                    + "\n mToatl : " + xInfo.get("mToatl"));
        return xInfo;
    }
}

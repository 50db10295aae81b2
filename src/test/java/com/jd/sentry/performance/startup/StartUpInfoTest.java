/*
 * Puts start-up steps straight into the StartUpManager singleton and checks the map that
 * StartUpInfo.buildInfo derives from them. Steps stay in the singleton between tests, so clear
 * empties it after each one.
 */
package com.jd.sentry.performance.startup;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class StartUpInfoTest {

    @After
    public void clear() {
        StartUpManager.getInstance().clear();
    }

    private static void step(String name, long start, long end) {
        StartUpStep step = new StartUpStep();
        step.name = name;
        step.startTime = start;
        step.endTime = end;
        StartUpManager.getInstance().getSteps().put(name, step);
    }

    @Test
    public void fourStepsGiveTheThreePhasesAndTheTotal() {
        // The expected values fit these figures: step1 = 120 (appCreate end) − 0 (attach start);
        // step2 = 200 (screenCreate start) − 120; step3 = 400 (screenDraw end) − 200; the total =
        // 400 − 0. startOrder joins the first and last step names with "|||".
        step("attach", 0, 80);
        step("appCreate", 50, 120);
        step("screenCreate", 200, 250);
        step("screenDraw", 300, 400);
        HashMap<String, String> info = new StartUpInfo().buildInfo("s1");
        assertEquals("attach|||screenDraw", info.get("startOrder"));
        assertEquals("120", info.get("step1"));
        assertEquals("80", info.get("step2"));
        assertEquals("200", info.get("step3"));
        assertEquals("400", info.get("mToatl"));
    }

    @Test
    public void noStepsGiveTheDefaultsInsteadOfThrowing() {
        // With no steps, the map is expected to hold "" and "0" as defaults and to have no step1
        // key.
        HashMap<String, String> info = new StartUpInfo().buildInfo("s1");
        assertEquals("", info.get("startOrder"));
        assertEquals("0", info.get("mToatl"));
        assertEquals(null, info.get("step1"));
    }
}

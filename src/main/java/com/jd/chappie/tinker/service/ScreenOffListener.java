/*
 * Restarts the app by killing all processes through AppClient when notified that the screen turned
 * off.
 */
package com.jd.chappie.tinker.service;

import com.jd.chappie.patch.AppClient;
import com.jd.chappie.tinker.util.Utils;

final class ScreenOffListener implements Utils.ScreenState.OnScreenOffListener {
    ScreenOffListener(ChappieResultService service) {
    }

    @Override
    public final void onScreenOff() {
        AppClient.killAllProcesses();
    }
}

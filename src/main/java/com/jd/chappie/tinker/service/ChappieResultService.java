/*
 * Handles Tinker patch results in a service. On success it reports the installed version, and in
 * every case it kills the patch process. It then runs an optional user callback once on the main
 * thread and blocks until that callback finishes. On success it also deletes the raw patch file
 * and, if a restart is needed and enabled, kills all processes at the next screen-off. The static
 * settings are shared by every instance, and the callback is skipped unless onCreate has already
 * built the main-thread handler.
 */
package com.jd.chappie.tinker.service;

import android.os.Handler;

import com.jd.chappie.Chappie;
import com.jd.chappie.patch.AppClient;
import com.jd.chappie.patch.BackgroundListener;
import com.jd.chappie.tinker.util.Utils;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChappieResultService extends DefaultTinkerResultService {
    /**
     * When true, a successful patch that needs a restart waits for screen-off before every process
     * is killed; when false, this service does nothing further.
     */
    private static boolean patchRestartOnScreenOff;
    private static Chappie.ResultCallBack resultCallBack;
    /**
     * Volatile because the main thread writes it and the service thread reads it;
     * setResultCallBack clears it so each new callback gets one run.
     */
    private static volatile boolean callbackInvoked;
    private Handler mainHandler;
    private CountDownLatch finishLatch;

    @Override
    public void onCreate() {
        super.onCreate();
        // Binds to the main looper so the user callback runs on the main thread.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any callback post that is still queued so it cannot run after the service is gone.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
    }

    public static void setPatchRestartOnScreenOff(boolean newPatchRestartOnScreenOff) {
        patchRestartOnScreenOff = newPatchRestartOnScreenOff;
    }

    public static void setResultCallBack(Chappie.ResultCallBack callBack) {
        resultCallBack = callBack;
        callbackInvoked = false;
    }

    @Override
    public void onPatchResult(final PatchResult result) {

        if (result == null) {
            TinkerLog.e("Chappie.ResultService", "received null result!!!!");
            return;
        }

        TinkerLog.i("Chappie.ResultService", "receive result: %s", result.toString());

        if (result.isSuccess) {
            BackgroundListener.reportInstalled(AppClient.getSavedVersion(result.patchVersion));
        }

        TinkerLog.i("Chappie.ResultService", "try to kill patch process");
        // The patch process is killed before the callback runs, so the callback sees it already
        // ended.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        // A null handler, a missing callback, or an earlier run skips both the post and the wait.
        if (resultCallBack != null && mainHandler != null && !callbackInvoked) {
            // A fresh latch is made per result because a latch counted down once cannot be reused.
            finishLatch = new CountDownLatch(1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallBack.onPatchResult(result);
                    callbackInvoked = true;
                    finishLatch.countDown();
                }
            });

            // Block until the main-thread callback has run, for at most 60 seconds.
            TinkerLog.i("Chappie.ResultService", "wait main handler callback finish");
            try {
                // A timeout's false return is ignored and processing continues, just as after an
                // interrupt.
                finishLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                TinkerLog.e("Chappie.ResultService", "Latch wait Error");
            }
            TinkerLog.i("Chappie.ResultService", "handler callback had finish, just continue");
        }

        if (result.isSuccess) {
            // The raw patch file is deleted only on success, after the callback has had its chance
            // to read the result.
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            try {
                // Throwable is caught so a failure in this check or in scheduling the restart is
                // logged instead of crashing the service.
                if (checkIfNeedKill(result)) {
                    TinkerLog.i("Chappie.ResultService", "checkIfNeedKill true, patchRestartOnScreenOff=" + patchRestartOnScreenOff);
                    if (patchRestartOnScreenOff) {
                        TinkerLog.i("Chappie.ResultService", "kill all process");

                        TinkerLog.i("Chappie.ResultService", "tinker wait screen to restart process");
                        // ScreenOffListener kills every process through AppClient once the screen
                        // turns off, so the restart happens out of the user's sight.
                        new Utils.ScreenState(getApplicationContext(), new ScreenOffListener(this));

                    }
                } else {
                    TinkerLog.i("Chappie.ResultService", "I have already install the newly patch version!");
                }
            } catch (Throwable e) {
                TinkerLog.i("Chappie.ResultService", "Tinker may not be installed", e);
            }
        } else {
            TinkerLog.i("Chappie.ResultService", "patch fail, please check reason");
        }
    }

}

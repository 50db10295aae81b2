/*
 * Background looper thread that drives timed reporting through two message codes: 1001 records the
 * upload time and runs one DataUploader pass on this thread, and 1002 flushes the writer's buffer
 * and re-posts itself every 10 seconds. startTimer has to run before getHandler returns a usable
 * handler.
 */
package com.jd.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class ScheduleTimer extends HandlerThread {

    private TimedReporter owner;

    private DataUploader.UploadListener listener;

    private Handler handler;

    public ScheduleTimer(TimedReporter owner, DataUploader.UploadListener listener) {
        super("JdBaseReporter-ScheduleTimer");
        this.owner = owner;
        this.listener = listener;
        Logger.debug("定时线程初始化");
    }

    public void startTimer() {
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // bound to this thread; a second startTimer call would make Thread.start throw.
        super.start();
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 1001:
                            // update last upload time
                            owner.setLastUploadTime(System.currentTimeMillis());
                            // upload data
                            DataUploader.upload(owner.getContext(), listener);
                            Logger.debug("开启数据上报");
                            break;
                        case 1002:
                            // flush buffered data to the database
                            owner.getWriter().flush();
                            //  message every 10s to flush again
                            handler.sendEmptyMessageDelayed(1002,
                                    10000L);
                            Logger.debug("强制10000刷新内存中的数据到数据库");
                            break;
                    }
                    super.handleMessage(msg);
                }

            };
        }
    }

    public Handler getHandler() {
        return handler;
    }
}

/*
 * Moves report records from a blocking queue into the database in batches on its own thread.
 * Producers put JSON strings into the queue returned by getPending; run takes them one at a time
 * into a buffer and writes the buffer once it holds 10, while flush lets the scheduler's timer
 * thread write a partial buffer. Both paths hold the buffer's monitor, and each write that stores
 * records also reschedules the next upload on the timer's handler.
 */
package com.jd.push;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BatchWriter extends Thread {
    private final ReportDatabase database;
    private BlockingQueue<String> pending;
    private Deque<String> buffer;
    private TimedReporter scheduler;
    private Context context;


    public BatchWriter(TimedReporter scheduler, Context context) {
        super("schedule-data-dispatcher");
        database = ReportDatabase.getInstance(context);
        pending = new LinkedBlockingQueue<String>();
        buffer = new ArrayDeque<String>();
        this.scheduler = scheduler;
        this.context =  context;
    }

    /**
     * move buffered entries into the database
     */
    private void flushBuffer() {
        // Callers must hold the buffer's monitor; the size is read once and exactly that many
        // entries are polled, oldest first, so the list keeps arrival order.
        int bufferSize = buffer.size();
        if (bufferSize > 0) {
            ArrayList<String> array = new ArrayList<String>(bufferSize);
            for (int i = 0; i < bufferSize; i++) {
                array.add(buffer.poll());
            }

            database.insert(array);
            // Unless the cache limit has set up a 10-second fast upload, any pending upload
            // message is replaced by one the strategy's interval in seconds away, so each flush
            // pushes the next regular upload back.
            if(!rescheduleIfLimited()) {
                Handler handler = scheduler.getTimer().getHandler();
                handler.removeMessages(1001);
                long interval = com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().getUploadInterval(NetworkUtil.getNetworkType(context));
                handler.sendEmptyMessageDelayed(1001, interval * 1000L);
            }
        }
    }

    public void flush() {
        synchronized (buffer) {
            flushBuffer();
        }
    }

    public BlockingQueue<String> getPending() {
        return this.pending;
    }

    public boolean rescheduleIfLimited() {
        boolean handled = false;
        Handler handler = scheduler.getTimer().getHandler();
        // check max limit
        String networkType = NetworkUtil.getNetworkType(context);
        Logger.info("当前网络类型：" + networkType);
        if (com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().isCacheFull(networkType)) {
            Logger.debug("数据库中的数据量达到上报值, 上报频率缩短至:10000进行上报");
            handler.removeMessages(1001);
            long interval = 10000;
            // Example: 4000 ms since the last upload gives a 6000 ms delay; 12000 ms gives -2000,
            // clamped to 0 so the upload runs at once.
            long previousDelay = System.currentTimeMillis() - scheduler.getLastUploadTime();
            // calculate remaining delay
            interval = interval - previousDelay;
            interval = interval > 0 ? interval : 0;
            // send a delay message
            handler.sendEmptyMessageDelayed(1001, interval);
            handled = true;
        }
        return handled;
    }

    public void run() {
        while (true) {
            String ln;
            try {
                ln = pending.take();
                Logger.debug("从阻塞队列中取出一条记录");
            } catch (InterruptedException e) {
                // Interruption ends the loop; records already buffered stay there until flush is
                // called.
                break;
            }
            synchronized (buffer) {
                buffer.add(ln);
                Logger.debug("将这条记录保存到dataLoader");
                if (buffer.size() >= 10) {
                    Logger.warn("临时数据缓存量达到:10开始批量插入数据库");
                    flushBuffer();
                }
            }

        }
    }
}

/*
 * Drives reporting of the quick_log table using a handler thread and a separate daemon thread that
 * runs StatisticReportDaemon with report type 1. scheduleReport decides when to post a wake
 * message, and the handler turns that message into a notify on the daemon. The daemon's
 * DaemonListener callbacks then adjust the pending count and schedule the next round.
 * quickLogCount is the shared estimate of unsent rows. start must run before scheduling has any
 * effect, and destroy stops the daemon and quits the handler thread five seconds later.
 */
package com.weltetia.jdma.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weltetia.jdma.common.utils.LogUtil;
import com.weltetia.jdma.common.utils.ProcessUtil;
import com.weltetia.jdma.config.ReportConfig;
import com.weltetia.jdma.config.SdkConfigManager;
import com.weltetia.jdma.database.LocalDatabase;

/**
 * 快速日志上报类<br>
 */
public class QuickReporter {
	private final String tag = "QuickReport";
	private Context context;

	private Handler handler;
	private static final int MSG_SCHEDULE_REPORT = 1;
	private static final int MSG_QUICK_THREAD_DESTROY = 2;

	private HandlerThread quickThread;
	private Thread reportThread;
	private StatisticReportDaemon daemon;

	/**
	 * Estimate of unsent quick_log rows: loaded from the database, raised by addQuickLogCount and
	 * lowered after successful deletes.
	 */
	private volatile int quickLogCount;
	/**
	 * Time of the last notify to the daemon, used to space out interval-based reports.
	 */
	private long lastWakeTime;
	private long lastSyncTime;
	private boolean stopped=false;

	public QuickReporter(Context context) {
		this.context = context;
	}

    /**
     * 开启线程监控数据
     */
	public void start() {
		if (quickThread == null) {

			synchronized (QuickReporter.class) {
				// Checked again under the class lock so a second start call reuses the running
				// thread and daemon.
				if (quickThread == null) {
					stopped=false;
					quickThread = new HandlerThread("JDMA_QUICK");
					quickThread.start();
					handler = new Handler(quickThread.getLooper()) {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case MSG_SCHEDULE_REPORT:
								wakeReportThread();
								break;

							case MSG_QUICK_THREAD_DESTROY:
								try {
									// The local database is closed here on the handler thread,
									// once the 5 second delay posted by destroy has passed.
									LocalDatabase.getInstance(context).close();
									quickThread.quit();// 该方法会让所有待处理的不论延时与否的消息都被废弃
								} catch (Exception e) {

								}
								break;
							}
						}
					};
					startReportThread();
				}
			}
		}
	}

	private void startReportThread() {

		try {
			// 第二个参数用于标记该上报线程实例的所要处理的数据源
			daemon = new StatisticReportDaemon(context, 1, new ReportCallback());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		reportThread = new Thread(daemon);
		if (reportThread != null && !reportThread.isAlive())
			reportThread.start();
	}

	private void wakeReportThread() {

		if (daemon != null && reportThread != null) {
			// notify must be called while holding the daemon's monitor; it releases the daemon
			// from its wait in reportLoop so it runs another report round.
			synchronized (daemon) {
				try {
					daemon.notify();
					lastWakeTime = System.currentTimeMillis();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 触发上报<br>
	 */
	public void triggerReport() {
		wakeReportThread();
	}

	/**
	 * 触发上报
	 * 
	 * 
	 * 如果即时日志数量达到阈值，那么100毫秒后上报，否则遵循上报时间间隔
	 */
	public synchronized void scheduleReport() {

		if (stopped)
			return;
		if (quickLogCount <= 0)
			return;
		ReportConfig reportConfig;
		long interval = 30; // 30秒
		long thresholdSize = 20; // 20条
		reportConfig = SdkConfigManager.getInstance().getReportConfig();
		if (reportConfig != null) {

                    final String processName = ProcessUtil.getProcessName(context);
                    interval = reportConfig.getQuickReportRule().getInterval(processName);
                    thresholdSize = reportConfig.getQuickReportRule().getThreshold(processName);

		}

		// Reaching the threshold reports almost at once; removing earlier messages first keeps a
		// single pending wake, so the newest delay replaces any older one.
		if (quickLogCount >= thresholdSize) {
			if (handler != null) {
				handler.removeMessages(MSG_SCHEDULE_REPORT);
				handler.sendEmptyMessageDelayed(MSG_SCHEDULE_REPORT, 100);
			}
		} else {
			long diff;
			// The interval is in seconds. With 30 s and the last wake 12 s ago, diff is 30000 -
			// 12000 = 18000 ms; with the last wake 40 s ago diff is 0, and it is then raised to
			// the 100 ms floor.
			interval *= 1000;

			long now = System.currentTimeMillis();
			if (now - lastWakeTime > interval)
				diff = 0;
			else
				diff = interval - (now - lastWakeTime);
			if (diff <= 100)
				diff = 100;

			if (handler != null) {
				handler.removeMessages(MSG_SCHEDULE_REPORT);
				handler.sendEmptyMessageDelayed(MSG_SCHEDULE_REPORT, diff);
			}

		}

	}

	public synchronized void loadQuickLogCount() {

		quickLogCount = LocalDatabase.getInstance(context).getCount("quick_log");

	}

	public synchronized void addQuickLogCount(int delta) {
		quickLogCount += delta;
	}

	private synchronized void subtractQuickLogCount(int delta) {
		// Clamps at zero: a count of 5 minus 8 gives 0, and 5 minus 5 also gives 0.
		if (quickLogCount - delta > 0)
			quickLogCount -= delta;
		else
			quickLogCount = 0;
	}

	public int getQuickLogCount() {
		return quickLogCount;
	}

	public void destroy() {
		stopped = true;
		LogUtil.d(tag, "destroy");

		if (daemon != null)
			stopDaemon(daemon);

		// 5秒钟后结束此线程
		if (handler != null) {
			// Drops any pending wake so the daemon is not notified again after it has been told to
			// stop.
			handler.removeMessages(MSG_SCHEDULE_REPORT);
			handler.sendEmptyMessageDelayed(MSG_QUICK_THREAD_DESTROY, 5000);
		}
	}

	private void stopDaemon(ReportDaemon daemon) {
		// stopped is set before the notify, so the daemon's loop sees it as soon as reportLoop
		// returns, and its thread ends.
		daemon.stop();

		synchronized (daemon) {
			try {
				daemon.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ReportCallback implements DaemonListener {

		@Override
		public void onReportSuccess(int deletedCount) {
			subtractQuickLogCount(deletedCount);
			scheduleReport();
		}

		@Override
		public void onReportFailure(int status) {
			if (status != ReportDaemon.REPORT_STATUS_NODATA) {
				// report failed, so report once per min
				if (handler != null) {
					handler.removeMessages(MSG_SCHEDULE_REPORT);
					handler.sendEmptyMessageDelayed(MSG_SCHEDULE_REPORT, 1000 * 60);
				}
			} else {
				// nothing was reported, schedule as usual
				scheduleReport();
			}
		}

		@Override
		public void onPendingData() {

			long currentTime = System.currentTimeMillis();
			// Reloads quickLogCount from the database only when the time since the previous call
			// exceeds the configured sync interval; lastSyncTime is updated on every call that has
			// a config, even when no reload happened.
			long offset = currentTime - lastSyncTime;

			ReportConfig reportConfig;
			reportConfig = SdkConfigManager.getInstance().getReportConfig();
			if (reportConfig != null) {
				if (offset > reportConfig.getSyncInterval()) {
					loadQuickLogCount();
				}
				lastSyncTime = currentTime;
			}
		}
	}

}

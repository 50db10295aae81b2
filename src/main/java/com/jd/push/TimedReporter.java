/*
 * Collects reports for batched upload. Each map is stamped with the SDK version, throttled per
 * time slice and put on the BatchWriter's pending queue as JSON; the writer stores batches in the
 * database, and the ScheduleTimer periodically uploads them through DataUploader. As the upload
 * listener, this class re-posts the next upload message after each pass, using a 10-second fast
 * path on Wi-Fi when the cache is full.
 */
package com.jd.push;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public class TimedReporter extends ReportChannel implements DataUploader.UploadListener {

	//  队列中上报数据的最大个数
	private final int maxQueueSize = 256;
	//  一个时间片的开始时间,以毫秒为单位
	private Long sliceStart = 0L;
	// 上次放入数据的时间,以毫秒为单位
	private Long lastTime = 0L;
	// 当前时间片中已经上报数据的个数
	private Long sliceCount = 0L;
	// 上一次开始上报的时间
	private Long lastUploadTime = 0L;
	// 一个控制并发的对象
	private Object lock = new Object();
	// 数据写入器, 负责将内存队列的数据写入数据库
    private BatchWriter writer;
	private ScheduleTimer timer;

	public TimedReporter(Context context) {
		this.context = context;
		writer = new BatchWriter(this, context);
		timer = new ScheduleTimer(this, this);
		// uptimeMillis starts the first slice at construction, matching the clock used in enqueue.
		sliceStart = SystemClock.uptimeMillis();
		Logger.debug("定时上报模块初始化");
	}

	@Override
	public synchronized void start() {
		if (!started) {
			timer.startTimer();
			writer.start();
			started = true;
			// Posts an immediate upload and the first 10-second flush; the timer's handler exists
			// only after startTimer, so that call comes first.
			timer.getHandler().sendEmptyMessage(1001); // 发送定时上报信息
			timer.getHandler().sendEmptyMessageDelayed(1002, 10000L); // 发送存储刷新信息
			Logger.debug("定时上报模块启动");
		}
	}

	public void setLastUploadTime(Long time) {
		synchronized (lock) {
			lastUploadTime = time;
		}
	}

	@Override
	public void report(ArrayList<HashMap<String, String>> body, String version) {
		if (body != null && body.size() > 0) {
			for (HashMap<String, String> map : body) {
				map.put("sdkVersion", version);
				enqueue(map);
			}
		}
	}

	@Override
	public void report(HashMap<String, String> body, String version) {
		if (body != null) {
			// 为每一条数据增加sdk版本
			body.put("sdkVersion", version);
			enqueue(body);
		}
	}

	private void enqueue(HashMap<String, String> body) {
		synchronized (lock) {
			// The counter rises even for records dropped because the pending queue already holds
			// 256 entries.
			sliceCount++;
			Logger.debug("=======定时上报接收数据并开始处理 count : " + sliceCount + "=======");
			if(writer.getPending().size() < maxQueueSize) {
				lastTime = SystemClock.uptimeMillis();
				// 判断前后条数据是否在一个时间片里面
				if (lastTime < (sliceStart + 1000L * com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().getTimeSlice())) {
					Logger.debug("当前时间片已经处理第" + sliceCount + "条数据");
					if (sliceCount < com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().getMaxCountPerSlice()) {
						try {
							writer.getPending().put(toJson(body));
							Logger.debug("添加数据到阻塞队列中....");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				else {
					// 属于新的时间片中
					sliceCount = 1L;
					lastTime = SystemClock.uptimeMillis();
					sliceStart = SystemClock.uptimeMillis();
					Logger.debug("进入新的时间片中， 处理第" + sliceCount + "条数据");
					try {
						writer.getPending().put(toJson(body));
						Logger.debug("添加数据到阻塞队列中....");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onFinished() {
		boolean handled = false;
		// The fast path is tried only on Wi-Fi; otherwise, or when the cache is not full, the next
		// upload is the strategy's interval in seconds away.
		if (NetworkUtil.isWifi(context)) {
			handled = writer.rescheduleIfLimited();
			Logger.debug("定时上报成功，wifi网络下开启快速上报模式");
		}
		if(!handled) {
			Handler handler = timer.getHandler();
			handler.removeMessages(1001);
			long interval = com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().getUploadInterval(NetworkUtil.getNetworkType(context));
			handler.sendEmptyMessageDelayed(1001, interval * 1000L);
			Logger.debug("定时上报成功，按服务器下发的时间长度进行循环");
		}
	}

	@Override
	public void onFailed() {
		Handler handler = timer.getHandler();
		handler.removeMessages(1001);
		long interval = com.jd.amon.sdk.JdBaseReporter.ReportCore.getInstance().getStrategy().getUploadInterval(NetworkUtil.getNetworkType(context));
		handler.sendEmptyMessageDelayed(1001, interval * 1000L);
		Logger.debug("定时上报失败，按服务器下发的时间长度进行循环");
	}

	public BatchWriter getWriter() {
		return writer;
	}

	public ScheduleTimer getTimer() {
		return timer;
	}

	public Long getLastUploadTime() {
		synchronized (lock) {
			return lastUploadTime;
		}
	}
}

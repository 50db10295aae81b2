package com.jd.sentry.performance.block.cache;

import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.block.model.BlockRecord;
import com.jd.sentry.strategy.BlockDetectStrategy;
import com.jd.sentry.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Buffers block records in memory and reports them in batches. A batch goes out when add() reaches
 * maxPendingCount, or once per delayTimeDataSubmitToDisk on the background thread.
 */
public class BlockCacheMemory {
  
  private BlockPoolParams params;
  private ArrayDeque<BlockRecord> pendingItems;
  final WriteCounter counter;
  private volatile boolean paused;
  private boolean started;
  private Thread thread;

  private final Runnable submitRunnable = new Runnable() {
    // 推迟时间，然后再执行submitData()
    @Override
    public void run() {

      Log.d("block", "BlockCacheMemory submitRunnable run....");
      // The loop only ends when delayTimeDataSubmitToDisk is not positive, and the thread then
      // exits for good.
      while (true) {
        // paused is volatile so that this thread sees pause() from another thread without taking
        // the lock.
        if (paused) { // 如果该池子已经暂停，则线程等待
          synchronized (BlockCacheMemory.this) {
            try {
              // paused is checked again under the lock, so a wakeUp() between the check above
              // and the lock is not lost.
              while (paused) {
                BlockCacheMemory.this.wait();
              }
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        if (params.delayTimeDataSubmitToDisk > 0) {

          long waitTime = params.delayTimeDataSubmitToDisk;
          // Both waits use this pool's monitor, the same one wakeUp() notifies, so a wake-up can
          // also end this timed wait early.
          synchronized (BlockCacheMemory.this) {
            try {
              // 等待提交间隔
              BlockCacheMemory.this.wait(waitTime);
            } catch (InterruptedException ie) {
            }
          }

          try {
            submitData();
          } catch (Exception e) {
            e.printStackTrace();
          }

        } else {
          Log.d("block", "BlockCacheMemory mPoolParams.delayTimeDataSubmitToDisk must > 0L");
          break;
        }
      }
    }
  };
  
  /**
   * Creates a new pool using the default pending count and delay time
   */
  public BlockCacheMemory() {
    // By default, submit after 5 pending records or every 30000 ms, whichever comes first.
    this(new BlockPoolParams(Configuration.DEFAULT_MEMORYPOOL_PARAMS_MAXSIZE,
        Configuration.DEFAULT_MEMORYPOOL_PARAMS_DELAY_TIME)); // 5条pending 就提交
  }

  /**
   * Creates a new pool using the given params
   * @param params the params to use
   */
  public BlockCacheMemory(BlockPoolParams params) {

    this.params = params;
    pendingItems = new ArrayDeque<BlockRecord>();
    counter = new WriteCounter();
    thread = new Thread(submitRunnable, "BlockCacheMemoryPool");
    thread.setDaemon(false);
    thread.setPriority(Thread.MIN_PRIORITY);
  }
  
  /**
   * 上报阻塞数据
   */
  private void submitData() {
    Log.d("block", "BlockCacheMemory submitDataDisk....");

    int size;
    ArrayList<HashMap<String, Object>> contentList = null;
    // The queue is drained under the lock so add() cannot interleave, while the report below runs
    // outside it so slow reporting does not block add().
    synchronized (this) {
      if (pendingItems != null && pendingItems.size() == 0) {
        return;
      }
      contentList = new ArrayList<HashMap<String, Object>>();
      size = pendingItems.size();
      for (int i = 0; i < size; i++) {
        ArrayList<HashMap<String, Object>> maps = null;
        BlockRecord r = pendingItems.remove();
        if (null != r) {
          maps = r.toHashMaps();
          contentList.addAll(maps);
          // The record's maps are copied into contentList before recycle(), so the batch does not
          // depend on r afterwards.
          r.recycle();
        }
      }
      // The counter is reset in the same lock as the drain, so count stays equal to the number of
      // pending records.
      counter.reset();
    }

    BlockDetectStrategy blockDetectStrategy = Sentry.getSentryConfig().getBlockDetectStrategy();

    if(blockDetectStrategy != null){

      if(Sentry.isDebug() && Sentry.getSentryConfig().isEnableBlockDetect()){
        if(Log.LOGSWITCH && null != contentList){
          for(HashMap<String, Object> content: contentList){
            Set<String> keys = content.keySet();
            Iterator<String> iter = keys.iterator();
            StringBuffer testString = new StringBuffer();
            while(iter.hasNext()) {
              String key = iter.next();
              Object value = content.get(key);
              testString.append( key + " " + value.toString() + " ");
            }
            Log.d("BlockCacheMemoryPool", "testStr is " + testString);
          }
        }
      }
      // report() runs on the calling thread, which is either the submit thread or the thread that
      // called add().
      blockDetectStrategy.report(contentList);
    }
  }

  /**
   * Wakes up the paused pool, or starts the thread the first time
   */
  public void wakeUp() {

    // The first call starts the thread, and Thread.start may only run once, hence started. Later
    // calls after pause() notify the waiting thread instead.
    synchronized (this) {
      if (paused) { // 如果paused为true，则notify
        this.notify();
      } else {
        if (!started) {
          // Only start the thread the first time it's needed
          thread.start();
          started = true;
        }
      }
      paused = false;
    }

  }

  /**
   * Adds an event to the pool in memory
   *
   * @param item the event to add
   */
  public void add(BlockRecord item) {

    synchronized (this) {

      pendingItems.offer(item);
      counter.increment();
    }
    // count is read outside the lock, so two callers can both submit. The later one finds the
    // queue empty and returns at once.
    if (counter.count >= params.maxPendingCount) {
      try {
        submitData();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Tells the pool to pause. The thread waits until the pool is woken up again.
   */
  public void pause() {

    // pause() before the first wakeUp() has no effect.
    if (started) {
      paused = true;
    }
  }
  
  /**
   * Not synchronized by itself; increment and reset are only called while holding the pool's lock.
   */
  static class WriteCounter {
    
    int count;
    
    public void increment() {

      count++;
    }
    
    public void reset() {

      count = 0;
    }
    
  }
  
}

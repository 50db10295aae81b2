/*
 * Captures microphone PCM with AudioRecord, encodes it to AAC-LC through a MediaCodec encoder and
 * writes the encoded frames into an MP4 file through MediaMuxer. The constructor starts the
 * encoder, the recorder and a dedicated looper thread. startEncoding then posts message 0, which
 * stamps the base time and starts a message-2 loop; each pass reads and drains once, then posts
 * the next message itself. stopAndJoin posts message 1, after which the loop drains the encoder to
 * end of stream, stops the muxer and quits the looper (message 3), while the caller joins the
 * thread. The muxer is shared between threads under muxerLock, and release frees the encoder and
 * recorder afterwards.
 */
package com.jd.push;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 麦克风录制音频
 */
public class AacMuxerRecorder {

    // 音频帧的压缩格式
    // parameters for the mp4a
    // 编码的类型
    private String mimeType = "audio/mp4a-latm";
    // 比特率
    private int bitRate = 32 * 4 * 1024;
    // 采样率
    private int sampleRate = 44100;
    // 声道个数
    private int channelCount = 2;
    /**
     * Stereo input, matching the channelCount of 2 given to the encoder format.
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 音频采样的位数
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 编码器
    private MediaCodec encoder;
    // 音频录制类
    private AudioRecord audioRecord;
    // 封装格式
    private MediaMuxer muxer;

    // 用来表示音轨是否已添加到封装器，未添加时不能开始封装
    private boolean muxerTrackAdded;
    // 用来表示是否退出录制的任务
    private boolean stopRequested;

    // 封装器的 锁
    private Object muxerLock = new Object();
    // 音频编码完成，音频轨的索引
    private int audioTrackIndex;
    /**
     * Minimum AudioRecord buffer size in bytes for 44100 Hz stereo 16-bit; also the most bytes
     * each read asks for.
     */
    private int bufferSize;
    /**
     * Runs on encodeThread; the caller's methods only post messages to its handler.
     */
    private EncodeLoop encodeLoop;

    /**
     * Throws IOException if the output file or the AAC encoder cannot be created; on any failure
     * the pieces built so far are released before rethrowing.
     */
    public AacMuxerRecorder(String outputPath)
            throws IOException {

        // Created first so the catch block below always has a muxer to release.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        muxerTrackAdded = false;
        // 用来表示是否退出录制的任务
        stopRequested = false;
        // Stays -1 until the encoder reports its output format and the track is added.
        audioTrackIndex = -1;

        // 创建音频编码器
        MediaFormat outputFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        // AAC 编码规格
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 比特率
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Encoder and recorder are both started before the encode thread exists, so its first pass
        // finds them running.
        try {
            // 创建一个编码器
            encoder = MediaCodec.createEncoderByType(mimeType);
            // 配置音频编码器 无编解码器执行上下文 无媒体加解密管理 设置为编码模式
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // find the minimum buffer size required
            // 音频最小缓冲区大小，指定采样率，声道，采样精度，返回最小缓冲区大小
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // 创建音频录制器 指定数据源，采样率，声道，数据格式，最小字节数
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
            // 开始编码
            encoder.start();
            // 开始录制声音
            audioRecord.startRecording();
            // 创建一个音频编码的任务
            encodeLoop = new EncodeLoop();
            // 音频编码线程
            encodeThread = new Thread(encodeLoop);
            // 启动线程
            encodeThread.start();
        } catch (IOException | RuntimeException e) {
            // Frees the recorder, the encoder and the muxer made before the failure.
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            muxer.release();
            throw e;
        }
    }

    /**
     * Does not touch the muxer, which stopMuxer frees; call it after stopAndJoin so the encode
     * thread no longer uses the encoder or recorder. The null checks make a second call do
     * nothing.
     */
    public void release() {
        if (encoder != null) {
            // 停止编码器并且释放资源
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (audioRecord != null) {
            // 结束录制器并且释放资源
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    // 设置封装的音轨
    public void onOutputFormatChanged(int trackIndex, MediaFormat format) {
        // Holds the same lock as stopMuxer, so the muxer cannot be stopped and cleared between the
        // null check and addTrack.
        synchronized (muxerLock) {
            if (muxer == null) {
                return;
            }
            if (trackIndex == 1) {
                // 将文件流轨道添加到混合器
                audioTrackIndex = muxer.addTrack(format);
                // Marks the muxer ready; the check below then starts it so writeSampleData can
                // deliver samples.
                muxerTrackAdded = true;
            }
            // 音轨已添加时
            if (muxerTrackAdded) {
                // 开始封装复用器
                muxer.start();
            }
        }
    }

    // 将编码后的数据写入到MP4容器中，trackIndex 为 1 时表示音频
    public void writeSampleData(int trackIndex, ByteBuffer byteBuf,
            MediaCodec.BufferInfo bufferInfo) {

        // Under muxerLock, so a stop on another thread cannot end the muxer during a write; after
        // it, muxer is null and the sample is dropped.
        synchronized (muxerLock) {
            // Samples for any track other than 1 are dropped.
            if (trackIndex == 1 && muxer != null) {
                muxer.writeSampleData(audioTrackIndex, byteBuf, bufferInfo);
            }
        }
    }

    // 停止封装
    public void stop() {
        // Set before taking the lock so finishIfStopping sees the request.
        stopRequested = true;
        // 停止封装器
        finishIfStopping();
    }

    // 已请求停止时结束封装
    public void finishIfStopping() {
        // Calling this with no stop requested does nothing.
        synchronized (muxerLock) {
            if (stopRequested) {
                // 停止封装器
                stopMuxer();
            }
        }
    }

    // 停止并释放封装器
    private void stopMuxer() {
        // The null check makes repeated stops harmless; once muxer is null, later writes and
        // format changes are ignored.
        if (muxer != null) {
            // 停止封装
            muxer.stop();
            // 释放封装器资源
            muxer.release();
            muxerTrackAdded = false;
            muxer = null;
        }
    }

    // 结束编码并等待编码线程退出
    public void stopAndJoin() {
        // 音频结束编码
        encodeLoop.markEndOfStream();
        // Returns once the encode thread has drained to end of stream (at once if startEncoding was
        // never called) and quit its looper (message 3). If interrupted, it returns without waiting.
        if (encodeThread != null) {
            try {
                // 等待编码线程结束
                encodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    // 开启编码流
    public void startEncoding() {
        // Blocks until the encode thread's looper and handler exist, then posts message 0. Calling
        // it again would reset the base time and start a second message-2 chain.
        encodeLoop.awaitLooperAndStart();
    }

    /**
     * Set by the constructor and joined by stopAndJoin.
     */
    private Thread encodeThread;

    // 编码音频时发送消息的Handler
    static class EncoderHandler extends Handler {
        //将被引用的对象转换为弱引用的对象，保证不会导致内存泄漏
        private WeakReference<EncodeLoop> ownerRef;

        /**
         * Created on the encode thread after Looper.prepare, so the no-argument Handler
         * constructor binds it to that thread's looper and every case below runs there.
         */
        public EncoderHandler(EncodeLoop owner) {
            ownerRef = new WeakReference<EncodeLoop>(owner);

        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            // The weak reference lets EncodeLoop be collected; once it is, every message is
            // ignored.
            EncodeLoop encodeLoop = ownerRef.get();

            if (encodeLoop == null) {
            } else {

                // Codes: 0 start, 1 end of input, 2 one feed-and-drain pass, 3 quit, 4 pause, 5
                // resume.
                switch (what) {
                    case 0: // 开始编码
                        encodeLoop.markBaseTimestamp();
                        break;
                    case 1: // 输入结束
                        encodeLoop.onEndOfStream();
                        break;
                    case 2: // 处理数据帧
                        encodeLoop.processFrames();
                        break;
                    case 3: // 退出消息循环
                        // Quitting ends Looper.loop in run, which lets the thread finish and
                        // stopAndJoin return.
                        Looper.myLooper().quit();
                        break;
                    case 4: // 暂停
                        encodeLoop.pauseRecording();
                        break;
                    case 5: // 恢复
                        encodeLoop.resumeRecording();
                        break;
                    default:
                }
            }
        }
    }

    // 启动音频编码的线程
    class EncodeLoop implements Runnable {
        /**
         * Null until run has prepared the looper and again after the loop ends; ready tells
         * awaitLooperAndStart when it can be used.
         */
        EncoderHandler handler;
        /**
         * Cleared by message 1; from then on queued input carries the end-of-stream flag.
         */
        private boolean inputActive = true;
        private boolean finished = false;
        /**
         * System.nanoTime at message 0; -1 means encoding never started.
         */
        private long baseTimestamp = -1;
        private long pauseStartTime;
        /**
         * Total nanoseconds spent paused, subtracted from every presentation time.
         */
        private long pausedDuration;
        private boolean ready;
        private boolean paused = false;
        /**
         * Guards ready and handler between the encode thread and the caller.
         */
        private Object lock = new Object();

        /**
         * Looper.prepare must come before the handler is created, or the Handler constructor has
         * no looper to bind to.
         */
        public void run() {
            // 表示录制音频准备
            Looper.prepare();
            // 创建声音编码控制器
            handler = new EncoderHandler(this);
            // Setting ready and notifying under the lock wakes a startEncoding caller that is
            // already waiting.
            synchronized (lock) {
                ready = true;
                // 唤醒等待的线程
                lock.notify();
            }

            // 音频编码与写入
            Looper.loop();
            // 音频编码与写入结束
            synchronized (lock) {
                // Runs only after message 3 quits the loop.
                ready = false;
                // 清空声音编码控制器
                handler = null;
            }
        }

        /**
         * 编码并开始录制的任务
         */
        public void awaitLooperAndStart() {
            // If the thread is already ready the wait is skipped; if the wait is interrupted the
            // message is still sent.
            synchronized (lock) {
                if (!ready) {
                    try {
                        // 等待状态，必须用在线程同步环境，一般调用某个锁或者线程的notify，可以唤醒
                        lock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                //开始一次编码的状态，会调用EncodeLoop中的markBaseTimestamp函数，设置数据基础
                handler.sendEmptyMessage(0);
            }
        }

        /**
         * 结束
         */
        public void markEndOfStream() {
            // 通知编码线程输入结束
            handler.sendEmptyMessage(1);

        }
        /**
         * 音频基本数据
         */
        public void markBaseTimestamp() {
            // Presentation times are measured from this moment; the first message 2 then starts
            // the feed loop.
            baseTimestamp = System.nanoTime();
            // 发送数据帧
            handler.sendEmptyMessage(2);


        }
        // 处理数据帧
        public void processFrames() {
            // Each call does one pass and posts the next message itself, so the loop lives only
            // through these posts.
            try {
                if (finished) return;
                // While paused, no audio is read; the loop only re-posts message 2 until resume or
                // end of input.
                if (paused) {
                    if (!inputActive) {
                        //排空
                        drainUntilEos();
                        // The drain has finished and the muxer is stopped, so the looper can quit.
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    if (inputActive) {
                        //feed data
                        feedAndDrain();
                        handler.sendEmptyMessage(2);
                    } else {
                        //排空
                        drainUntilEos();
                        handler.sendEmptyMessage(3);
                    }
                }
            } catch (IOException e) {
                // An IOException ends the chain, since no further message is posted.
                e.printStackTrace();
            }
        }

        /**
         * Each pass reads more audio, queued with the end-of-stream flag because inputActive is
         * false, and returns true only when the encoder emits its end-of-stream buffer; the loop
         * spins with zero timeouts until then.
         */
        private void drainUntilEos() throws IOException {
            //无限循环，直到遇到结束符
            while (!feedAndDrain()) {
            }
            //stop muxer
            AacMuxerRecorder.this.stop();
        }


        // 暂停录制
        public void pauseRecording() {
            // Time keeps running while paused; resumeRecording later subtracts the gap.
            paused = true;
            // 记录当前录制的时间
            pauseStartTime = System.nanoTime();
        }

        // 恢复录制
        public void resumeRecording() {
            // 记录暂停的持续时间
            pauseStartTime = System.nanoTime() - pauseStartTime;
            // Example: paused at 3,000,000,000 ns and resumed at 4,500,000,000 ns adds
            // 1,500,000,000 ns to pausedDuration.
            pausedDuration += pauseStartTime;
            paused = false;
        }


        public void onEndOfStream() {
            // The next message-2 pass sees this and switches to draining.
            inputActive = false;
            // Without startEncoding no feed loop runs to post 3, so the looper is quit here.
            if (baseTimestamp == -1) {
                handler.sendEmptyMessage(3);
            }
        }
        // 这个函数就是在处理音频帧数据
        private boolean feedAndDrain() throws IOException {
            // 首先将音频数据开始编码 超时时间-1表示一直等到数据到来，才会开始编码，超时时间为0，如果队列中没有数据，则直接返回不等待数据
            int inputBufIndex = encoder.dequeueInputBuffer(0);

            // With a zero timeout, a negative index means no input buffer is free right now, and
            // this pass only drains output.
            if (inputBufIndex >= 0) {
                // 获得输入缓冲区
                ByteBuffer byteBuffer = getInputBuffer(encoder, inputBufIndex);
                // Resets position and limit so the read fills the buffer from the start.
                byteBuffer.clear();
                // 读取到字节数
                int length = audioRecord.read(byteBuffer, bufferSize);
                // Read results of zero or less queue nothing.
                if (length > 0) {
                    // Example: base 1,000,000,000 ns, pausedDuration 500,000,000 ns and now
                    // 3,000,000,000 ns give (3,000,000,000 - 1,000,000,000 - 500,000,000) / 1000 =
                    // 1,500,000 µs.
                    if (baseTimestamp != -1) {
                        long nano = System.nanoTime();
                        // 微秒
                        long presentationTimeUs =
                            (nano - baseTimestamp - pausedDuration) / 1000;
                        System.out.println("TimeStampAudio=" + presentationTimeUs + ";nanoTime=" + nano + ";baseTimeStamp=" + baseTimestamp + ";pauseDelay=" + pausedDuration);
                        encoder.queueInputBuffer(inputBufIndex, 0, length,
                            presentationTimeUs, inputActive ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        // Without a base time the frame is queued with presentation time 0.
                        encoder.queueInputBuffer(inputBufIndex, 0, length,
                            0, inputActive ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }

            //然后将编码后的数据，
            // 从编码器输出缓冲区中取出
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int encoderStatus;
            // Loops until no output buffer is ready or the codec returns a status code such as a
            // format change; those negative codes end this pass, and the next pass goes on
            // draining.
            do {
                encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 0);
                if (encoderStatus >= 0) {
                    // 编码完成
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // 当buffer的flag为MediaCodec.BUFFER_FLAG_END_OF_STREAM，则表示编码完成
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        // True tells drainUntilEos the encoder has flushed everything.
                        return true;
                    }

                    // 从编码输出中获取缓冲区
                    ByteBuffer outBuf = getOutputBuffer(encoder, encoderStatus);
                    //调整缓冲区的位置
                    outBuf.position(bufferInfo.offset);
                    // Buffers with a time of 0 or less are released without being written to the
                    // muxer.
                    if (bufferInfo.presentationTimeUs > 0) {
                        AacMuxerRecorder.this.writeSampleData(1, outBuf, bufferInfo);
                    }
                    // 释放输出缓冲区
                    encoder.releaseOutputBuffer(encoderStatus, false);
                } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Adds the audio track and starts the muxer, which must happen before any
                    // sample can be written.
                    AacMuxerRecorder.this.onOutputFormatChanged(1, encoder.getOutputFormat());
                }
            } while (encoderStatus >= 0);

            // No end of stream was seen in this pass.
            return false;
        }

        // 获取输入缓冲区
        private ByteBuffer getInputBuffer(MediaCodec codec, int index) {
            // API 21 added per-index buffer getters; older versions index into the buffer array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return codec.getInputBuffer(index);
            }
            return codec.getInputBuffers()[index];
        }

        private ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return codec.getOutputBuffer(index);
            }
            return codec.getOutputBuffers()[index];
        }

    }

}

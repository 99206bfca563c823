/*
 * Runs one download job. A task object holds the job's record and progress, and start queues it on
 * a single-thread executor chosen by the job's type, so jobs of one type run one at a time in
 * order. On the worker thread, run marks the task started and calls transfer, which requests the
 * bytes from the current offset, appends them to the target file and records progress through
 * DownloadDao. A read error restarts transfer from the new offset. notifyStatus passes each status
 * change to observers, and pause stops the loop by changing the shared volatile status.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.download.task.DownloadReadException;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.DownloadReporter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends Observable implements Runnable {
    /**
     * Status numbers: 1 ready, 2 started, 3 downloading, 4 paused, 5 complete, 6 cancelled, 7
     * failed. Volatile because pause on one thread must end the read loop on the worker thread.
     */
    public volatile int status;
    /**
     * Code of the last failure. 0 marks a task whose construction failed, which start ignores and
     * pause refuses.
     */
    public int errorCode;
    public String errorMessage;
    public long startTime;
    public long fileOpenTime;
    private long lastUpdateTime;
    private final String tag = DownloadTask.class.getSimpleName();
    private Context context;
    private long totalSize;
    /**
     * Bytes already written to the file; also the offset of the next range request and of the next
     * file write.
     */
    private volatile long downloadedBytes;
    /**
     * Byte count at the last progress report, used to compute speed.
     */
    private volatile long lastReportedBytes;
    private com.download.task.DownloadTask taskInfo;

    /**
     * True only while run is executing on the worker thread.
     */
    private volatile boolean running;
    private static final ThreadPoolExecutor generalPool;
    private static final ThreadPoolExecutor pool1;
    private static final ThreadPoolExecutor pool3;
    private static final ThreadPoolExecutor pool4;

    static {
        // Each pool has one thread and an unbounded queue. Tasks of type 1, 3 and 4 get their own
        // pool; all other types share generalPool.
        generalPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        pool1 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        pool3 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        pool4 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }


    public DownloadTask(Context context, com.download.task.DownloadTask taskInfo, Observer observer) throws NullPointerException {
        this.lastUpdateTime = 0L;
        this.totalSize = -1L;
        this.status = 1;
        this.errorCode = -1;
        this.startTime = 0L;
        this.fileOpenTime = 0L;
        if (null == taskInfo) {
            fail(0, "init fail ");
            throw new NullPointerException();
        }

        // A stored row for the same id replaces the given info, so a known job keeps its saved
        // path, sizes and status. Otherwise a new row is inserted and its row id is kept on the
        // info.
        com.download.task.DownloadTask stored = DownloadDao.queryTask(context, taskInfo.getId());
        if (null == stored) {
            taskInfo.setRowId(DownloadDao.insertTask(context, taskInfo.getId(), taskInfo.getType(),
                    taskInfo.getName(), taskInfo.getUrl(), taskInfo.getPath(), taskInfo.getExtra()));
        } else {
            taskInfo = stored;
        }
        initialize(context, taskInfo, observer);
    }

    /**
     * Ends the task with status 7 and notifies observers, then records the status and reports the
     * failure. transfer returns right after each call, so the read loop does not continue.
     */
    private void fail(int errorCode, String errorMessage) {
        this.running = false;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.status = 7;
        notifyStatus();
        DownloadDao.updateStatus(context, this.taskInfo.getId(), 7);
        DownloadReporter.reportFail(this.taskInfo, this.errorCode, this.errorMessage);
    }

    private void transfer() throws DownloadReadException {

        // A known size that has already been reached means the file is complete: no request is
        // sent.
        if ((totalSize > -1L) && (totalSize <= downloadedBytes)) {
            complete();
            return;
        }

        RandomAccessFile raf = null;
        InputStream in = null;
        Response response = null;

        try {
            String url = taskInfo.getUrl();
            // Accept-Encoding identity keeps the body uncompressed, so its length and bytes match
            // the file. RANGE asks for everything from downloadedBytes onwards, e.g. bytes=4096-
            // after 4096 bytes.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().
                    url(url)
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader("RANGE", "bytes=" + downloadedBytes + "-").build();
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
                // Code 14 marks a failed request; the connectivity receiver parks tasks with this
                // code when the network drops.
                fail(14, "IOException " + e.toString());
                return;
            }

            // An error status, e.g. 404 with a page as its body, fails like an empty target.
            if (!response.isSuccessful()) {
                fail(3, "http status " + response.code());
                return;
            }

            // contentLength is -1 when the server sends no length, so that case fails here along
            // with an empty body.
            long len = response.body().contentLength();
            if (len < 1L) {
                fail(3, "empty app target on server ");
                return;
            }

            // A server that ignores the range answers 200 with the whole file, which is then
            // written from the first byte.
            if (response.code() != 206) {
                downloadedBytes = 0L;
                lastReportedBytes = 0L;
            }

            // Only a response that finds the size unset fills it in and stores it.
            if (totalSize <= 0L) {
                totalSize = len;
                ContentValues cv = new ContentValues();
                cv.put("size", this.totalSize);
                DownloadDao.updateTask(context, taskInfo.getId(), cv);
            }
            if (fileOpenTime == 0L) fileOpenTime = System.currentTimeMillis();
            try {
                raf = new RandomAccessFile(taskInfo.getPath(), "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fail(9, "file not found " + e.toString());
                return;
            }

            try {
                raf.seek(this.downloadedBytes);
            } catch (IOException e) {
                e.printStackTrace();
                fail(10, "file seek fail " + e.toString());
                return;
            }

            in = response.body().byteStream();

            // Only a fresh start moves to downloading; on a retry after a read error the status is
            // already 3.
            if (this.status == 2) {
                this.status = 3;
                DownloadDao.updateStatus(context, taskInfo.getId(), 3);
            }

            byte[] buf = null;

            // Runs while status is 3; pause (4) from another thread or complete (5) at end of
            // stream ends it.
            while (3 == status) {
                // The buffer is the smaller of 32768 bytes and the remainder. At or past the
                // expected size it stays 32768, so the stream can still be read to its end.
                // Example: total 100000 and downloaded 90000 give a 10000-byte buffer.
                long reserve = totalSize - downloadedBytes;

                if (reserve > 32768L) {
                    buf = new byte[32768];
                } else if (reserve <= 0L) {
                    buf = new byte[32768];
                } else {
                    buf = new byte[(int) reserve];
                }

                int bytes = 0;
                try {
                    bytes = in.read(buf);
                } catch (IOException e1) {
                    DownloadReporter.reportReadError(taskInfo);
                    e1.printStackTrace();
                    // Thrown out to run, which calls transfer again from the bytes already
                    // written; the finally block first closes the file, stream and response.
                    throw new DownloadReadException();
                }
                if (bytes != -1) {
                    try {
                        raf.write(buf, 0, bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail(12, "file write fail " + e.toString());
                        return;
                    }

                    downloadedBytes += bytes;
                    long now = System.currentTimeMillis();

                    // Report progress at most every 500 ms, and always when the last byte arrives
                    if ((downloadedBytes == totalSize) || (now - this.lastUpdateTime > 500L)) {
                        this.lastUpdateTime = now;
                        ContentValues cv = new ContentValues();
                        cv.put("download_size", downloadedBytes);
                        DownloadDao.updateTask(context, taskInfo.getId(), cv);
                        // Speed doubles the bytes since the last report, treating the interval as
                        // half a second: 65536 new bytes give a rate of 131072 bytes per second.
                        taskInfo.setSpeed(String.format("%s/s", Formatter.formatFileSize(context, 2L * (downloadedBytes - lastReportedBytes))));
                        lastReportedBytes = downloadedBytes;
                        notifyStatus();
                    }
                } else {
                    // End of stream marks the task complete, which sets status 5 and ends the
                    // loop.
                    complete();
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                    raf = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    fail(13, "file close fail " + e.toString());
                    raf = null;
                }
            }
        } finally {
            // The file is closed here only when an early return or exception skipped the close
            // above; closing the response releases its connection. Close errors here are ignored.
            if (response != null) {
                response.close();
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyStatus() {
        // setChanged is required because Observable notifies only after it. Observers run
        // synchronously on the calling thread and receive the status as data.
        setChanged();
        notifyObservers(Integer.valueOf(status));
    }

    void complete() {
        this.status = 5;
        notifyStatus();
        DownloadDao.updateStatus(context, taskInfo.getId(), 5);
        DownloadReporter.reportComplete(taskInfo);

        final Intent intent = new Intent();
        intent.setAction("download_task_action_complete");
        // Broadcasts the completion action, with no required permission, after completion is
        // recorded.
        context.sendBroadcast(intent, null);


    }

    /**
     * Loads offset, size and status from the info and registers the observer. The status loaded
     * here decides whether start treats the task as complete.
     */
    void initialize(Context context, com.download.task.DownloadTask info, Observer observer) {
        this.context = context;
        this.totalSize = info.getTotalSize();
        this.downloadedBytes = info.getCurrentSize();
        // The first speed report after a resume counts only bytes read since then.
        this.lastReportedBytes = this.downloadedBytes;
        this.status = info.getStatus();
        this.taskInfo = info;
        addObserver(observer);
    }

    /**
     * Only re-notifies when the task is running or complete, and does nothing for a task whose
     * construction failed. Otherwise it sets status 1 and queues the task; removing it from the
     * queue first keeps it from being queued twice.
     */
    public void start() {
        if ((this.status == 7) && (this.errorCode == 0)) {
            return;
        }
        if (running) {
            notifyStatus();
            return;
        }
        if (status == 5) {
            notifyStatus();
            return;
        }

        this.status = 1;
        notifyStatus();
        getExecutor().remove(this);
        getExecutor().execute(this);
        DownloadDao.updateStatus(context, taskInfo.getId(), status);
        DownloadReporter.reportReady(taskInfo);
    }

    /**
     * Sets status 4 and drops the task from its queue if it is still waiting. A transfer in
     * progress sees the change at its next loop check and stops. Returns -1 only for a task whose
     * construction failed.
     */
    public int pause() {
        if ((this.status != 7) || (this.errorCode != 0)) {
            this.status = 4;
            notifyStatus();
            getExecutor().remove(this);
            DownloadDao.updateStatus(context, taskInfo.getId(), 4);
            DownloadReporter.reportPause(taskInfo);
            return 0;
        }
        return -1;
    }

    ThreadPoolExecutor getExecutor() {
        ThreadPoolExecutor executor = null;
        switch (taskInfo.getType()) {
            case 1:
                executor = pool1;
                break;
            case 3:
                executor = pool3;
                break;
            case 4:
                executor = pool4;
                break;
            default:
                executor = generalPool;
                break;
        }

        return executor;
    }

    /**
     * Copies the live size, offset and status into the info before returning it, so callers see
     * current values.
     */
    public com.download.task.DownloadTask getTaskInfo() {
        this.taskInfo.setDownloadedSize(this.downloadedBytes);
        this.taskInfo.setSize(this.totalSize);
        this.taskInfo.setStatus(this.status);
        return this.taskInfo;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public long getDownloadedSize() {
        return this.downloadedBytes;
    }


    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void run() {
        // A task paused while queued can still reach run; it exits here without changing its
        // status.
        if (this.status == 4) {
            return;
        }

        this.running = true;
        this.status = 2;
        notifyStatus();
        DownloadDao.updateStatus(context, taskInfo.getId(), 2);
        DownloadReporter.reportStart(taskInfo);
        if (startTime == 0) startTime = System.currentTimeMillis();
        try {
            boolean retry = true;
            // A failed read restarts the transfer from the bytes already written
            do {
                try {
                    retry = false;
                    transfer();
                } catch (DownloadReadException e) {
                    e.printStackTrace();
                    retry = true;
                }

            } while (retry);
        } catch (Exception e) {
            // Any other exception fails the task with code 17.
            e.printStackTrace();
            fail(17, "unknown error " + e.toString());
        } finally {
            // running is cleared and the task leaves its queue however transfer ended, so start
            // can queue it again.
            this.running = false;
            getExecutor().remove(this);
        }
    }
}

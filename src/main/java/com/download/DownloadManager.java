/*
 * Keeps one process-wide registry of download jobs. DownloadTask objects are created on demand,
 * started or paused by id, and listed in activeTasks; after the network drops they are parked in
 * waitingTasks until a connectivity broadcast restarts them. init must run before any other call,
 * because every method reads the config it stores. Each task reports status changes to the single
 * TaskObserver. It calls the notification dispatcher on the reporting thread and posts callbacks
 * to registered listeners on the main looper. FilteredListener narrows a listener to one task id.
 */
package com.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.download.task.DownloadListener;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.DownloadNotifier;
import com.melvabex.dualapp.FileUtils;
import com.melvabex.dualapp.NetworkUtils;
import com.melvabex.dualapp.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {
    /**
     * Return codes of download(): started, already running, or refused because Wi-Fi is required
     * and absent.
     */
    public static final int TASK_STARTED_SUCC = 0;
    public static final int TASK_IS_RUNNING = 1;
    public static final int TASK_START_FAIL_NETWORK_NO_WIFI = -2;
    private final String tag = DownloadManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the lock on that method keeps two threads from building two
     * managers.
     */
    private static DownloadManager instance;

    /**
     * Tasks the manager can pause, resume and find by id; findTask searches only this list.
     */
    List<DownloadTask> activeTasks = new ArrayList<>();
    /**
     * Tasks paused by a lost connection. The connectivity receiver or resumeTask moves them back
     * to activeTasks.
     */
    private List<DownloadTask> waitingTasks = new ArrayList<>();
    private DownloadConfig config;
    private TaskObserver observer = null;
    private DownloadNotifier dispatcher;

    private DownloadManager() {
        // The notifier and the observer are built once here and shared by every task the manager
        // creates.
        dispatcher = new DownloadNotifier(new NotificationHelper<>());
        this.observer = new TaskObserver();
    }

    public static final synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Linear search by id over activeTasks only, so a parked task is not found here; returns null
     * when no id matches.
     */
    private DownloadTask findTask(String taskId) {
        for (int i = 0; i < this.activeTasks.size(); ++i) {
            DownloadTask task = this.activeTasks.get(i);
            if (task.getTaskInfo().getId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns one of the TASK_ codes. An unknown id gets a default path of downloadDir plus the
     * file name taken from the URL, then a new task. That task joins activeTasks before the Wi-Fi
     * check, so a call refused for lack of Wi-Fi still leaves it listed, and a later call reuses
     * it.
     */
    public int download(com.download.task.DownloadTask taskinfo) {
        DownloadTask task = findTask(taskinfo.getId());

        if (task == null) {
            if (TextUtils.isEmpty(taskinfo.getPath())) {
                taskinfo.setPath(this.config.downloadDir + FileUtils.getFileName(taskinfo.getUrl()));
            }
            // The DownloadTask constructor replaces taskinfo with a stored row for the same id
            // when one exists, so that row's path wins over the one set above.
            task = new DownloadTask(this.config.context, taskinfo, this.observer);
            this.activeTasks.add(task);
        }

        if (config.wifiOnly && !NetworkUtils.isWifiConnected(config.context)) {
            Toast.makeText(this.config.context, "您设置了仅在Wi-Fi网络下载", Toast.LENGTH_SHORT).show();
            return TASK_START_FAIL_NETWORK_NO_WIFI;

        }

        // running is true only while the task's run method executes, so a queued but not yet
        // running task is started again; start removes it from its executor queue before queuing
        // it.
        if (task.isRunning()) {
            return TASK_IS_RUNNING;
        } else {
            task.start();
            return TASK_STARTED_SUCC;
        }
    }

    /**
     * Must be called before any other method. Stores the config, registers its listener, creates
     * the download directory, prepares DownloadDao and registers the connectivity receiver on the
     * config's context.
     */
    public synchronized void init(DownloadConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("download configuration is null");
        } else {
            this.config = config;
            if (config.listener != null) {
                this.addListener(config.listener);
            }

            FileUtils.createDirectory(this.config.downloadDir);
            DownloadDao.init(this.config.context);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.config.context.registerReceiver(connectivityReceiver, filter);
        }
    }

    public void addListener(DownloadListener listener) {
        this.observer.addListener(listener);
    }

    /**
     * The wrapper forwards only callbacks for taskId. removeListener with the same listener also
     * removes it, because FilteredListener.equals compares its wrapped listener.
     */
    public void addTaskListener(String taskId, DownloadListener listener) {
        FilteredListener filter = new FilteredListener(taskId, listener);
        this.observer.addListener(filter);
    }

    /**
     * Takes effect for the next download, resumeTask or connectivity change; tasks already running
     * are not stopped.
     */
    public void setWifiOnly(boolean value) {
        this.config.wifiOnly = value;
    }

    /**
     * Returns true even when no active task has this id; parked tasks are not searched.
     */
    public boolean pauseTask(String taskId) {
        DownloadTask task = this.findTask(taskId);
        if (task != null) {
            task.pause();
        }
        return true;
    }

    public DownloadConfig getConfig() {
        return this.config;
    }

    public void removeListener(DownloadListener listener) {
        this.observer.removeListener(listener);
    }

    /**
     * Returns false when Wi-Fi is required but absent, or when no task with this id exists in
     * memory or storage. Otherwise it starts the task and returns true.
     */
    public boolean resumeTask(String id) {
        if (this.config.wifiOnly && !NetworkUtils.isWifiConnected(this.config.context)) {
            Toast.makeText(this.config.context, "您设置了仅在Wi-Fi网络下载", Toast.LENGTH_SHORT).show();
            return false;
        }

        com.download.task.DownloadTask taskinfo = null;
        // A task parked by a lost connection moves back to activeTasks, so it is not built twice.
        for (DownloadTask parked : this.waitingTasks) {
            if (parked.getTaskInfo().getId().equals(id)) {
                this.waitingTasks.remove(parked);
                this.activeTasks.add(parked);
                break;
            }
        }
        DownloadTask task = this.findTask(id);
        if (task != null) {
            task.start();
        } else {
            // Not in memory: the stored row is rebuilt into a new task, which joins activeTasks
            // after start is called.
            taskinfo = DownloadDao.queryTask(this.config.context, id);
            if (taskinfo == null) {
                return false;
            }

            task = new DownloadTask(this.config.context, taskinfo, this.observer);
            task.start();
            this.activeTasks.add(task);
        }
        return true;
    }

    public boolean deleteTask(String taskId) {
        // Returns false when no stored row exists, even if a task with this id is in memory.
        com.download.task.DownloadTask info = DownloadDao.queryTask(this.config.context, taskId);
        if (info == null) {
            return false;
        } else {
            // The stored row and the file are deleted first; the in-memory task, active or parked,
            // is then stopped and dropped.
            DownloadDao.deleteTask(this.config.context, taskId);
            FileUtils.deleteFile(info.getPath());
            DownloadTask task = this.findTask(taskId);
            // A parked match replaces an active one found above.
            for (DownloadTask parked : this.waitingTasks) {
                if (parked.getTaskInfo().getId().equals(taskId)) {
                    task = parked;
                }
            }
            if (task != null) {
                // Statuses 1, 2 and 3 are ready, started and downloading, as TaskObserver.update
                // maps them. pause ends the transfer loop, which runs only while status is 3.
                if (task.status == 1 || task.status == 2 || task.status == 3) {
                    task.pause();
                }
                this.activeTasks.remove(task);
                this.waitingTasks.remove(task);
            }

            return true;
        }
    }

    /**
     * Restarts parked tasks when a network connects and parks active tasks when the network drops.
     * Registered without a handler, it runs on the main thread.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    if (netInfo.isConnected()) {
                        Iterator<DownloadTask> iter;
                        // On Wi-Fi every parked task is started and moved back to activeTasks.
                        // Each is removed through the iterator so the loop can change the list it
                        // walks.
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            iter = waitingTasks.iterator();

                            while (iter.hasNext()) {
                                DownloadTask task = iter.next();
                                task.start();
                                iter.remove();
                                activeTasks.add(task);
                            }
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // On mobile data, parked tasks stay parked while wifiOnly is set, and
                            // only a toast is shown.
                            if (config.wifiOnly) {
                                Toast.makeText(context, "您设置了仅在Wi-Fi网络下载!", Toast.LENGTH_SHORT).show();
                            } else {
                                iter = waitingTasks.iterator();

                                while (iter.hasNext()) {
                                    DownloadTask task = iter.next();
                                    task.start();
                                    iter.remove();
                                    activeTasks.add(task);
                                }
                            }
                        }
                    } else {
                        // Not connected: tasks that are ready, started or downloading, or that
                        // failed with code 14 (the HTTP request threw an IOException), are paused
                        // and parked for the next connection.
                        Iterator<DownloadTask> iter = activeTasks.iterator();

                        while (iter.hasNext()) {
                            DownloadTask task = iter.next();
                            if (task.status == 3 || task.status == 1 || task.status == 2 || task.errorCode == 14) {
                                task.pause();
                                iter.remove();
                                waitingTasks.add(task);
                            }
                        }
                    }
                } else {
                    // No active network at all is handled the same way as a disconnected one.
                    Iterator<DownloadTask> iter = activeTasks.iterator();

                    while (iter.hasNext()) {
                        DownloadTask task = iter.next();
                        if (task.status == 3 || task.status == 1 || task.status == 2 || task.errorCode == 14) {
                            task.pause();
                            iter.remove();
                            waitingTasks.add(task);
                        }
                    }
                }
            }
        }
    };

    /**
     * Forwards callbacks to the wrapped listener only for the task with the given id.
     */
    class FilteredListener implements DownloadListener {
        private String taskId;
        private DownloadListener listener;

        public FilteredListener(String taskId, DownloadListener listener) {
            this.taskId = taskId;
            this.listener = listener;
        }

        /**
         * Equal to itself or to whatever its wrapped listener equals. With identity equals on the
         * wrapped listener, removeListener(listener) matches every wrapper of it. addListener also
         * skips a new wrapper whose listener is already registered directly, since the list's
         * contains calls the argument's equals.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = super.equals(obj);
            if (!result) {
                result = this.listener.equals(obj);
            }
            return result;
        }

        @Override
        public void onCancel(com.download.task.DownloadTask task) {
            // Each callback is forwarded only when the task's id equals taskId; callbacks for
            // other tasks are dropped.
            if (this.taskId.equals(task.getId())) {
                this.listener.onCancel(task);
            }
        }

        @Override
        public void onComplete(com.download.task.DownloadTask task, String path) {
            if (this.taskId.equals(task.getId())) {
                this.listener.onComplete(task, path);
            }
        }

        @Override
        public void onFail(com.download.task.DownloadTask task, int errorCode, String errorMsg) {
            if (this.taskId.equals(task.getId())) {
                this.listener.onFail(task, errorCode, errorMsg);
            }
        }

        @Override
        public void onPause(com.download.task.DownloadTask task) {
            if (this.taskId.equals(task.getId())) {
                this.listener.onPause(task);
            }
        }

        @Override
        public void onReady(com.download.task.DownloadTask task) {
            if (this.taskId.equals(task.getId())) {
                this.listener.onReady(task);
            }
        }

        @Override
        public void onStart(com.download.task.DownloadTask task) {
            if (this.taskId.equals(task.getId())) {
                this.listener.onStart(task);
            }
        }

        @Override
        public void update(com.download.task.DownloadTask task, long total, long downloaded) {
            if (this.taskId.equals(task.getId())) {
                this.listener.update(task, total, downloaded);
            }
        }
    }

    /**
     * Receives every status change from the tasks it observes and fans it out. The notification
     * dispatcher is called on the reporting thread when both the config and the task allow
     * notifications. Each listener is called later on the main looper.
     */
    class TaskObserver implements Observer {
        // Copy-on-write: a dispatch loop keeps its own snapshot while listeners are added or removed.
        private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
        /**
         * Bound to the main looper so listener callbacks run on the UI thread whatever thread the
         * task reports from.
         */
        private Handler handler;

        public TaskObserver() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Ready goes to listeners only; the dispatcher is not called for it.
         */
        void dispatchReady(final com.download.task.DownloadTask task) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.onReady(task);
                    }

                }
            });
        }

        void dispatchFail(final com.download.task.DownloadTask task, final int errorcode, final String errormsg) {
            if (config.showNotification && task.isShowNotification()) {
                dispatcher.onFail(task, errorcode, errormsg);
            }

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.onFail(task, errorcode, errormsg);
                    }

                }
            });
        }

        /**
         * The download thread calls this at most every half second per task, plus once on the last
         * byte, so each report posts one message.
         */
        void dispatchProgress(final com.download.task.DownloadTask task, final long total, final long down) {
            if (config.showNotification && task.isShowNotification()) {
                dispatcher.update(task, total, down);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.update(task, total, down);
                    }

                }
            });
        }

        void dispatchComplete(final com.download.task.DownloadTask task, final String path) {
            if (config.showNotification && task.isShowNotification()) {
                // The dispatcher gets the info's current path and listeners get the path passed
                // in; update passes info.getPath() for both.
                dispatcher.onComplete(task, task.getPath());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.onComplete(task, path);
                    }

                }
            });
        }

        /**
         * A null listener throws. A listener already present by the list's equals check is not
         * added twice.
         */
        public <T extends DownloadListener> void addListener(T listener) {
            if (listener == null) {
                throw new NullPointerException();
            } else {
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }

            }
        }

        void dispatchStart(final com.download.task.DownloadTask task) {
            if (config.showNotification && task.isShowNotification()) {
                dispatcher.onStart(task);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.onStart(task);
                    }

                }
            });
        }

        /**
         * Removes every entry equal to the given listener, including FilteredListener wrappers of
         * it. Removing inside the loop works because the iterator walks a snapshot. Null is
         * ignored.
         */
        public synchronized void removeListener(DownloadListener listener) {
            if (listener != null) {
                Iterator<DownloadListener> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    DownloadListener next = iterator.next();
                    if (next.equals(listener)) {
                        listeners.remove(next);
                    }
                }

            }
        }

        void dispatchPause(final com.download.task.DownloadTask task) {
            if (config.showNotification && task.isShowNotification()) {
                dispatcher.onPause(task);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.onPause(task);
                    }

                }
            });
        }

        void dispatchCancel(final com.download.task.DownloadTask task) {
            if (config.showNotification && task.isShowNotification()) {
                dispatcher.onCancel(task);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iterator = listeners.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener v = iterator.next();
                        v.onCancel(task);
                    }

                }
            });
        }

        /**
         * Called synchronously from DownloadTask.notifyStatus on whichever thread changed the
         * status. The status selects the callback: 1 ready, 2 start, 3 progress, 4 pause, 5
         * complete, 6 cancel, 7 fail; any other value is ignored.
         */
        @Override
        public void update(Observable observable, Object data) {
            // The manager registers only DownloadTask instances with this observer. getTaskInfo
            // copies the live sizes and status into the info passed on.
            DownloadTask task = (DownloadTask) observable;
            com.download.task.DownloadTask info = task.getTaskInfo();
            switch (task.status) {
                case 1:
                    this.dispatchReady(info);
                    break;
                case 2:
                    this.dispatchStart(info);
                    break;
                case 3:
                    this.dispatchProgress(info, task.getTotalSize(), task.getDownloadedSize());
                    break;
                case 4:
                    this.dispatchPause(info);
                    break;
                case 5:
                    this.dispatchComplete(info, info.getPath());
                    break;
                case 6:
                    this.dispatchCancel(info);
                    break;
                case 7:
                    this.dispatchFail(info, task.errorCode, task.errorMessage);
                default:
                    break;
            }

        }
    }
}

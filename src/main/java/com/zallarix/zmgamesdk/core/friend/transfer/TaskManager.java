/*
 * Runs BaseUploadTask objects on a fixed set of ChatTaskThread workers, which receive this manager
 * as their TaskCondition. addTask queues a task unless one with the same name is pending or
 * running, then asks a worker to start. runNextTask takes a pending task, marks it running and
 * runs it on the calling thread. A MessageHandler then delivers finishTask, which calls
 * onTaskFinished and frees the name. The pending and running maps are shared state, locked on this
 * object in enqueue, pollTask, clearTasks and the polling step of runNextTask.
 */
package com.zallarix.zmgamesdk.core.friend.transfer;

import android.content.Context;
import android.util.Log;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

public class TaskManager implements TaskCondition {
    protected Context context = null;
    protected HashList<String, BaseUploadTask> pendingTasks = null;
    private int threadCount = 0;
    private ChatTaskThread[] threads = null;
    private MessageHandler handler = null;
    private boolean logEnabled = false;
    protected HashList<String, BaseUploadTask> runningTasks = null;

    public TaskManager(Context context, int threadCount, String threadName, int threadPriority) {
        this.context = context;
        this.threadCount = threadCount;
        // A count of zero is raised to one, so zero still yields a worker.
        if (this.threadCount == 0) {
            this.threadCount = 1;
        }
        pendingTasks = new HashList<String, BaseUploadTask>();
        // Debug logging is turned on only for the manager with this exact thread name.
        if (threadName.equals("Http下载任务")) {
            logEnabled = true;
        }
        threads = new ChatTaskThread[this.threadCount];
        for (int i = 0; i < this.threadCount; i++) {
            threads[i] = new ChatTaskThread(this, i, threadName, threadPriority);
        }
        handler = new MessageHandler();
        handler.setCallback(new MessageHandler.MessageCallback() {

            @Override
            public void handleMessage(int arg1, int arg2, Object object) {
                finishTask((BaseUploadTask) object);
            }
        });
        runningTasks = new HashList<String, BaseUploadTask>();
    }

    public void addTask(BaseUploadTask task) {
        // The enqueue result is ignored: a duplicate name is dropped silently, but startThreads
        // still runs.
        enqueue(task);
        if (logEnabled) {
            Log.d("thumb-image", "CCTaskManager addTask TaskList size= " + pendingTasks.size());
        }
        startThreads();
    }

    protected void startThreads() {
        for (int i = 0; i < threadCount; i++) {
            // Workers are tried in order, and the first whose startTask returns true ends the
            // loop, so one call starts at most one worker.
            if (threads[i].startTask()) {
                break;
            }
        }
    }

    @Override
    public boolean runNextTask() {
        boolean ret = false;
        BaseUploadTask task;
        synchronized (this) {
            task = pollTask();
            if (task != null) {
                // Polling and marking running happen under one lock, so enqueue cannot accept a
                // same-named task between the two steps.
                runningTasks.put(task.getName(), task);
            }
        }
        if (task != null) {
            if (logEnabled) {
                Log.d("thumb-image", "CCTaskManager handle task start : " + task.getName());
            }
            // run executes outside the lock, so other workers can poll while it runs.
            task.run();
            // Completion goes through the handler. Until finishTask has run there, the name stays
            // in runningTasks and a task with the same name is refused.
            handler.sendMessage(0, 0, 0, task);
            if (logEnabled) {
                Log.d("thumb-image", "CCTaskManager handle task end : " + task.getName());
            }
            ret = true;
        }
        return ret;
    }

    public void shutdown() {
        // Only pending tasks are cleared before the workers are stopped; runningTasks is left as
        // it is.
        clearTasks();
        for (int i = 0; i < threadCount; i++) {
            threads[i].stop();
        }
    }

    protected void finishTask(BaseUploadTask task) {
        task.onTaskFinished(context);
        runningTasks.remove(task.getName());

    }

    protected synchronized boolean enqueue(BaseUploadTask task) {
        boolean ret = false;
        boolean inPending = pendingTasks.containsKey(task.getName());
        boolean isInRunning = runningTasks.containsKey(task.getName());
        if (!inPending && !isInRunning) {
            pendingTasks.putFirst(task.getName(), task);
            ret = true;
        }
        return ret;
    }

    protected synchronized BaseUploadTask pollTask() {
        BaseUploadTask task = null;
        if (pendingTasks.size() == 0) {
            return task;
        }
        task = pendingTasks.removeFirst();
        return task;
    }

    protected synchronized void clearTasks() {
        pendingTasks.clear();
    }
}

package com.obmeria.zdmfxs.utils;

import android.os.Handler;
import android.os.Looper;

import com.obmeria.zdmfxs.model.bean.DownloadTaskBean;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The whole-book cache tasks waiting for DownloadService, in the order they were queued. The
 * queue outlives the service, so tasks queued or left unfinished while it is not bound are taken
 * on the next bind.
 */
public class DownloadQueue {
    private static final DownloadQueue instance = new DownloadQueue();

    private final LinkedBlockingDeque<DownloadTaskBean> tasks = new LinkedBlockingDeque<>();

    public static DownloadQueue getInstance() {
        return instance;
    }

    /**
     * Marks the task queued (status 1) and queues it. The caller saves the task right after this
     * call on the main thread, so the task reaches the queue only once that main-thread work is
     * done: the service's later status saves can then never be overwritten by the caller's save.
     */
    public void enqueue(final DownloadTaskBean task) {
        task.setStatus(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tasks.offerLast(task);
            }
        });
    }

    /** Waits for and removes the first queued task. */
    public DownloadTaskBean take() throws InterruptedException {
        return tasks.takeFirst();
    }

    /** Puts an unfinished task back at the front, so it is the next one taken. */
    public void requeue(DownloadTaskBean task) {
        tasks.offerFirst(task);
    }
}

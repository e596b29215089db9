package com.obmeria.zdmfxs.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.DownloadTaskBean;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.network.RetrofitClient;
import com.obmeria.zdmfxs.utils.DownloadQueue;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Caches whole books for offline reading. While the service is bound, one worker thread takes the
 * tasks of DownloadQueue in order and stores the text of every chapter not cached yet, saving the
 * task's status (2 loading, 4 failed, 5 done) and reporting each change to the listener on the
 * main thread. When the service is destroyed the worker stops after the current chapter and puts
 * the unfinished task back at the front of the queue.
 */
public class DownloadService extends Service {
    public interface DownloadListener {
        void onStatusChanged(DownloadTaskBean task, int status, String msg);
    }

    public static class DownloadBinder extends Binder {
        private volatile DownloadListener listener;

        public void setDownloadListener(DownloadListener listener) {
            this.listener = listener;
        }
    }

    private final DownloadBinder binder = new DownloadBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Guards running and waiting, so onDestroy interrupts the worker only while it waits. */
    private final Object lock = new Object();
    private volatile boolean running;
    private boolean waiting;
    private Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "DownloadService");
        worker.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            running = false;
            // A worker busy with a chapter is not interrupted: it checks running before the next
            // one.
            if (waiting) {
                worker.interrupt();
            }
        }
        binder.listener = null;
        super.onDestroy();
    }

    private void work() {
        while (true) {
            synchronized (lock) {
                if (!running) {
                    return;
                }
                waiting = true;
            }
            DownloadTaskBean task;
            try {
                task = DownloadQueue.getInstance().take();
            } catch (InterruptedException e) {
                return;
            }
            synchronized (lock) {
                waiting = false;
                if (!running) {
                    // Stopped just as the task was taken: clear a pending interrupt and leave the
                    // task for the next worker.
                    Thread.interrupted();
                    DownloadQueue.getInstance().requeue(task);
                    return;
                }
            }
            download(task);
        }
    }

    private void download(DownloadTaskBean task) {
        BookDbManager db = BookDbManager.getInstance();
        task.setStatus(2);
        db.saveDownloadTask(task);
        report(task, 2, "缓存中...");
        try {
            String bookId = task.getBookId();
            List<BookChapterBean> chapters = task.getBookChapters();
            if (chapters == null) {
                chapters = db.getChapters(bookId);
            }
            String flag = db.getCollBook(bookId).getFlag();
            for (BookChapterBean chapter : chapters) {
                if (db.getChapterContent(chapter.getId()) != null) {
                    continue;
                }
                if (!running) {
                    // The service is gone: queue the task again so the next bind resumes it.
                    task.setStatus(1);
                    db.saveDownloadTask(task);
                    DownloadQueue.getInstance().requeue(task);
                    return;
                }
                ResponseBody body = RetrofitClient.getInstance().getApiService()
                        .getChapterContent(ApiRequests.KEY, bookId, flag, chapter.getSort()).blockingFirst();
                JSONObject json = new JSONObject(body.string());
                if (json.getInt("code") != 0) {
                    throw new IOException(json.optString("msg"));
                }
                db.saveChapterContent(chapter.getId(), json.getJSONObject("data").getString("content"));
            }
        } catch (Exception e) {
            task.setStatus(4);
            db.saveDownloadTask(task);
            report(task, 4, e.toString());
            return;
        }
        task.setStatus(5);
        db.saveDownloadTask(task);
        report(task, 5, "缓存完成");
    }

    private void report(final DownloadTaskBean task, final int status, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = binder.listener;
                if (listener != null) {
                    listener.onStatusChanged(task, status, msg);
                }
            }
        });
    }
}

/*
 * Minimal async task. execute runs onPreExecute on the calling thread and queues doInBackground on
 * one shared worker. It then posts the result to the main looper, where onPostExecute runs unless
 * cancel was called, and status becomes FINISHED. The executor has a single thread, so tasks from
 * all instances run one at a time in submission order.
 */
package lib.editor.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, one task after another, then onPostExecute on the main
 * thread unless the task was cancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * A daemon thread, so the worker does not keep the JVM running on its own.
     */
    static final Executor WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    volatile Status status = Status.PENDING;
    volatile boolean cancelled;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * Keeps onPostExecute from running; a running doInBackground is not interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // A task is FINISHED only after its main-thread post has run, so cancelling at any time
        // before that returns true and suppresses onPostExecute.
        if (status == Status.FINISHED) {
            return false;
        }
        cancelled = true;
        return true;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        // Each instance runs once; a second execute throws, even after the first has finished.
        if (status != Status.PENDING) {
            throw new IllegalStateException("The task has already been executed");
        }
        status = Status.RUNNING;
        onPreExecute();
        WORKER.execute(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
                // Set on the main thread for cancelled tasks too, so getStatus reports FINISHED
                // either way.
                status = Status.FINISHED;
            });
        });
        return this;
    }
}

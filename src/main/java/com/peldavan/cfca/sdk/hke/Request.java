/*
 * Base of every queued request: it holds the success and error listeners, the cancel and delivered
 * flags, a sequence number and an optional timing log. The dispatcher orders requests through
 * compareTo and records markers as it goes. It calls finish for canceled requests and
 * markDelivered before posting a result. deliverResponse and deliverError then forward to the
 * listeners and skip a null listener. When logging is enabled, each request owns a MarkerLog that
 * collects timestamped markers and prints them once finish runs; after that, no more markers may
 * be added.
 */
package com.peldavan.cfca.sdk.hke;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.peldavan.cfca.sdk.hke.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

abstract class Request<T> implements Comparable<Request<T>> {

    /**
     * Read by the dispatcher before it executes the request; changed through setCanceled.
     */
    private boolean canceled = false;

    private boolean finished = false;

    /**
     * Used only by finish, which tells the queue the request is done; when it is null, that step
     * is skipped.
     */
    private RequestQueue requestQueue;

    private Result.ErrorListener errorListener;

    private Result.SuccessListener<T> successListener;

    /**
     * Null when logging is disabled; every use first checks MarkerLog.ENABLED, so a null log is
     * never touched.
     */
    private final MarkerLog markerLog =
            MarkerLog.ENABLED ? new MarkerLog() : null;

    /**
     * Boxed and unset until setSequence runs; compareTo unboxes it, so setSequence must be called
     * before two requests of equal priority are compared.
     */
    private Integer sequence;

    private String tag;

    public Request(Result.SuccessListener<T> listener,
                   Result.ErrorListener errorListener) {
        this.successListener = listener;
        this.errorListener = errorListener;
    }

    public void deliverResponse(T response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    public void deliverError(HKEException error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        Logger.log(TAG, this.toString() + " setCancel");
        this.canceled = canceled;
    }

    public void markDelivered() {
        finished = true;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Every request is NORMAL unless a subclass overrides this; compareTo relies on it for
     * ordering.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void addMarker(String tag) {
        if (MarkerLog.ENABLED) {
            markerLog.addMarker(tag, Thread.currentThread().getId());
        }
    }

    /**
     * Removes the request from its queue, then closes its marker log with the given tag. Printing
     * the log is moved to the main thread when finish is called from any other thread.
     */
    void finish(final String tag) {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }

        if (MarkerLog.ENABLED) {
            final long threadId = Thread.currentThread().getId();
            // On a worker thread, the final marker and the print are posted to the main looper;
            // threadId is captured first so the marker still names the calling thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The marker log is written on the main thread
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        markerLog.addMarker(tag, threadId);
                        markerLog.printLog(toString());
                    }
                });
                return;
            }

            markerLog.addMarker(tag, threadId);
            markerLog.printLog(toString());
        }
    }

    /**
     * Higher priority sorts first: with this as HIGH (ordinal 2) and other as NORMAL (1), the
     * result is 1 - 2 = -1, so the HIGH request leads. Equal priorities fall back to sequence,
     * lower first; 3 comes before 7 because 3 - 7 is negative.
     */
    public int compareTo(@NonNull Request<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        // Gives, for example, "[X] NORMAL 5" for a canceled request with sequence 5, or "[ ]
        // NORMAL null" before a sequence is set.
        return (canceled ? "[X] " : "[ ] ")
                + getPriority() + " "
                + sequence;
    }

    private static final String TAG = "CFCA-HKE";

    /**
     * addMarker and printLog are synchronized because markers can be added on the dispatcher
     * thread while the log is printed on the main thread.
     */
    static class MarkerLog {
        public static final boolean ENABLED = Logger.isEnabled();

        private final List<LogEntry> markers = new ArrayList<>();
        private boolean finished = false;

        /**
         * Throws once printLog has run, so any marker added after finish is reported as an error.
         */
        public synchronized void addMarker(String name, long threadId) {
            if (finished) {
                throw new IllegalStateException("Marker added to finished log");
            }

            markers.add(new LogEntry(name, threadId, SystemClock.elapsedRealtime()));
        }

        public synchronized void printLog(String header) {
            finished = true;

            // The total is the last timestamp minus the first. With a single marker, or all
            // markers at the same time, it is 0 and nothing is printed, but the log is still
            // marked finished.
            long totalDuration = getTotalElapsed();
            if (totalDuration <= 0) {
                return;
            }

            long prevTimestamp = markers.get(0).timestamp;
            Logger.log(TAG, "(%-4d ms) %s", totalDuration, header);
            for (LogEntry marker : markers) {
                long thisTimestamp = marker.timestamp;
                // Each line shows the gap since the previous marker, so the first line always
                // shows +0.
                Logger.log(TAG, "(+%-4d) [%2d] %s", (thisTimestamp - prevTimestamp), marker.threadId, marker.name);
                prevTimestamp = thisTimestamp;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // A log that was never printed by the time it is collected means finish was never
            // reached for its request.
            if (!finished) {
                printLog("Request on the loose");
                Logger.error(TAG,
                        "Marker log finalized without finish() - " + "uncaught exit point for request");
            }
        }

        private long getTotalElapsed() {
            if (markers.size() == 0) {
                return 0;
            }
            return markers.get(markers.size() - 1).timestamp - markers.get(0).timestamp;
        }

        private static class LogEntry {
            public final String name;
            public final long threadId;
            public final long timestamp;

            public LogEntry(String name, long threadId, long timestamp) {
                this.name = name;
                this.threadId = threadId;
                this.timestamp = timestamp;
            }
        }
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}

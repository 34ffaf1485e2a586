/*
 * Runs a background worker thread that takes requests one at a time from a shared priority queue,
 * drops those already canceled, executes the rest through the network connection and hands each
 * outcome to the response delivery. Requests leave the queue in the order given by
 * Request.compareTo: higher priority first, then lower sequence. Any failure, an HKEException or
 * any other exception, is posted as an error for that request, along with the time elapsed since
 * the loop iteration began. The loop exits only from a blocked take, and only once quit has set
 * the flag.
 */
package com.peldavan.cfca.sdk.hke;

import android.os.Process;
import android.os.SystemClock;

import com.peldavan.cfca.sdk.hke.util.log.Logger;

import java.util.concurrent.PriorityBlockingQueue;

class Dispatcher extends Thread {

    private static final boolean DEBUG = Logger.isEnabled();

    private final PriorityBlockingQueue<Request<?>> queue;
    private final ApiConnection network;
    private final ResponseDelivery delivery;

    /**
     * Volatile so that the value written by quit on another thread is seen here after the
     * interrupt wakes take.
     */
    private volatile boolean quitting = false;

    public Dispatcher(PriorityBlockingQueue<Request<?>> queue, ApiConnection network, ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
    }

    public void quit() {
        quitting = true;
        // The interrupt wakes a take that is blocked on an empty queue; without it the thread
        // would wait for the next request before it could see the flag.
        interrupt();
    }

    @Override
    public void run() {
        if (DEBUG) {
            Logger.log("HKE-SDK", "start new dispatcher");
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            // Read before take, so the network time recorded on errors also includes the time
            // spent waiting in the queue.
            long startTimeMs = SystemClock.elapsedRealtime();
            Request<?> request;

            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quitting) {
                    return;
                }
                // An interrupt that arrives without quit is ignored, and the thread goes back to
                // waiting.
                continue;
            }

            try {
                request.addMarker("queue-take");
                // Canceled requests are finished without a network call and never reach the
                // delivery.
                if (request.isCanceled()) {
                    request.finish("discard-canceled");
                    continue;
                }

                Result<?> response = network.execute(request);
                request.addMarker("network-complete");

                // Marked before posting, so the request already counts as delivered when the
                // delivery handles it.
                request.markDelivered();
                delivery.postResponse(request, response);
            } catch (HKEException e) {
                Logger.log("HKE-SDK", e, "HKEException %s", e.toString());
                e.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                delivery.postError(request, e);
            } catch (Exception e) {
                Logger.log("HKE-SDK", e, "Unhandled exception %s", e.toString());
                HKEException error = new HKEException(e);
                error.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                delivery.postError(request, error);
            }
        }
    }
}

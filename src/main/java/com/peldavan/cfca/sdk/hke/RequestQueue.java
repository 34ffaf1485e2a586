/*
 * Holds tagged requests until a Dispatcher runs them. add records each request in an active set,
 * gives it a sequence number and puts it on a priority queue. start hands that queue, the
 * connection and the delivery to the Dispatcher. Cancelling only sets a flag on active requests,
 * and finish removes a request from the active set.
 */
package com.peldavan.cfca.sdk.hke;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

class RequestQueue {
    /**
     * Starts at 0, so the first request gets sequence 1.
     */
    private AtomicInteger sequenceGenerator = new AtomicInteger();
    private final Set<Request<?>> activeRequests = new HashSet<>();
    private final PriorityBlockingQueue<Request<?>> requestQueue =
            new PriorityBlockingQueue<>();
    private final ResponseDelivery delivery;
    private final ApiConnection connection;
    private Dispatcher dispatcher;

    public RequestQueue(ApiConnection connection) {
        // The default delivery posts results to the main thread.
        this(connection, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(ApiConnection connection, ResponseDelivery delivery) {
        this.delivery = delivery;
        this.connection = connection;
    }

    public void start() {
        // Quits any existing dispatcher first, so a second start replaces the running dispatcher
        // rather than adding another.
        this.stop();
        this.dispatcher = new Dispatcher(this.requestQueue, this.connection, this.delivery);
        this.dispatcher.start();
    }

    public void stop() {
        if (this.dispatcher != null) {
            this.dispatcher.quit();
        }
    }

    public void cancelByTag(String tag) {
        synchronized (activeRequests) {
            Iterator<Request<?>> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                Request<?> request = iterator.next();
                // A null tag matches nothing.
                if (tag != null && tag.equals(request.getTag())) {
                    request.setCanceled(true);
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (activeRequests) {
            Iterator<Request<?>> iterator = activeRequests.iterator();
            while (iterator.hasNext()) {
                Request<?> request = iterator.next();
                request.setCanceled(true);
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (activeRequests) {
            // Registered before queueing, so the request can be cancelled from the moment the
            // dispatcher could see it.
            this.activeRequests.add(request);
        }
        request.setSequence(this.getSequenceNumber());
        request.addMarker("add-to-queue");
        requestQueue.add(request);
        return request;
    }

    <T> void finish(Request<T> request) {
        synchronized (activeRequests) {
            this.activeRequests.remove(request);
        }
    }

    int getSequenceNumber() {
        return sequenceGenerator.incrementAndGet();
    }
}

/*
 * Moves request outcomes onto a Handler's thread. Each post wraps the request and its Result in a
 * runnable; on that thread the runnable skips canceled requests, calls the success or error
 * listener, then finishes the request. RequestQueue builds this with a main-looper Handler, so app
 * callbacks arrive on the main thread.
 */
package com.peldavan.cfca.sdk.hke;

import android.os.Handler;

import java.util.concurrent.Executor;

class ExecutorDelivery implements ResponseDelivery {
    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        // Every runnable goes through handler.post, so delivery order follows the handler's
        // message queue.
        this.executor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    @Override
    public void postResponse(Request request, Result response) {
        postResponse(request, response, null);
    }

    public void postResponse(Request<?> request, Result<?> response, Runnable runnable) {
        request.markDelivered();
        request.addMarker("post-response");
        executor.execute(new ResponseDeliveryRunnable(request, response, runnable));
    }

    @Override
    public void postError(Request request, HKEException error) {
        request.addMarker("post-error");
        Result<?> response = Result.failure(error);
        executor.execute(new ResponseDeliveryRunnable(request, response, null));
    }

    @SuppressWarnings("all")
    private class ResponseDeliveryRunnable implements Runnable {
        private final Request request;
        private final Result response;
        private final Runnable afterDelivery;

        public ResponseDeliveryRunnable(Request request, Result response, Runnable afterDelivery) {
            this.request = request;
            this.response = response;
            this.afterDelivery = afterDelivery;
        }

        @Override
        public void run() {
            // Cancellation is checked here, on the delivery thread, so a cancel issued after the
            // result was posted still stops the listener call.
            if (request.isCanceled()){
                request.finish("canceled-at-delivery");
                return;
            }

            if (response.isSuccess()){
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }

            request.finish("done");

            // Runs only after the listener and finish.
            if (afterDelivery != null){
                afterDelivery.run();
            }
        }
    }
}

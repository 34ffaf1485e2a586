/*
 * Checks the order in which RequestQueue dispatches, using an ApiConnection that records each
 * request's tag instead of doing any work. All four requests are queued before start, so the order
 * recorded comes from the queue's sorting and not from the timing of their arrival.
 */
package com.peldavan.cfca.sdk.hke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private static Request<Integer> request(final Request.Priority priority, String tag) {
        // The listeners are null because only the execution order is checked; getPriority is
        // overridden so that one anonymous class covers all three priorities.
        Request<Integer> request = new Request<Integer>(null, null) {
            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        request.setTag(tag);
        return request;
    }

    @Test
    public void higherPriorityRunsFirstThenLowerSequence() throws InterruptedException {
        final List<String> order = new ArrayList<>();
        // One count per request lets the test thread wait until the connection has seen all four.
        final CountDownLatch done = new CountDownLatch(4);
        RequestQueue queue = new RequestQueue(new ApiConnection() {
            @Override
            public Result execute(Request request) {
                order.add(request.getTag());
                done.countDown();
                return Result.success(0);
            }
        });
        queue.add(request(Request.Priority.NORMAL, "normal-1"));
        queue.add(request(Request.Priority.LOW, "low-2"));
        queue.add(request(Request.Priority.HIGH, "high-3"));
        queue.add(request(Request.Priority.NORMAL, "normal-4"));

        queue.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        queue.stop();
        // HIGH comes first, then the two NORMALs in the order they were added (normal-1 before
        // normal-4), and LOW comes last.
        assertEquals(Arrays.asList("high-3", "normal-1", "normal-4", "low-2"), order);
    }
}

/*
 * Runs BLE operations one at a time: the head is the request in flight, removed only when its
 * callback settles it or it fails.
 */
package net.elvazo.ElvaZo.bluetooth;

import com.facebook.react.bridge.Promise;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OperationQueue {
    private final Queue<Operation> queue = new ConcurrentLinkedQueue<>();

    public synchronized void push(Promise promise, Operation.Async runnable) {
        queue.add(new Operation(promise, runnable));

        // A size of one means nothing was running, so the new operation starts now; otherwise it
        // waits for the head's callback.
        if (queue.size() == 1) {
            runNext();
        }
    }

    public synchronized void callback(Operation.Callback result) {
        try {
            resolveNext(result.run());
        } catch (Exception err) {
            failNext(err);
        }
        runNext();
    }

    public synchronized void failAll(Exception err) {
        // Rejects every entry, the running head included, and leaves the queue empty.
        while (!queue.isEmpty()) {
            failNext(err);
        }
    }

    private synchronized void runNext() {
        if (queue.isEmpty()) return;

        try {
            queue.peek().run();
        } catch (Exception err) {
            failNext(err);
            // The head never started, so no callback follows: start the next one now.
            runNext();
        }
    }

    private synchronized void resolveNext(Object result) {
        queue.remove().resolve(result);
    }

    private synchronized void failNext(Exception err) {
        queue.remove().reject(err);
    }
}

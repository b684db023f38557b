/*
 * Pairs a caller's promise with the Async step that sends one BLE request; OperationQueue runs the
 * step and later settles the promise with what a Callback returns or throws.
 */
package net.elvazo.ElvaZo.bluetooth;

import com.facebook.react.bridge.Promise;

public class Operation {
    private final Promise promise;
    private final Async runnable;

    Operation(Promise promise, Async runnable) {
        this.promise = promise;
        this.runnable = runnable;
    }

    public void resolve(Object params) {
        promise.resolve(params);
    }

    public void reject(Exception err) {
        promise.reject(err);
    }


    public void run() throws Exception {
        runnable.run();
    }

    interface Async {
        void run() throws Exception;
    }

    interface Callback {
        Object run() throws Exception;
    }
}

// Stand-in for React Native's Promise: settles the JavaScript call that a @ReactMethod answers.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}

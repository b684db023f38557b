// Stand-in for React Native's ViewManager: no package here supplies views.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}

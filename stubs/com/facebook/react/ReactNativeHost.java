// Stand-in for React Native's ReactNativeHost: only the list of packages that the host loads.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    /** The application whose packages this host loads. */
    protected ReactNativeHost(Application application) {
    }

    public abstract List<ReactPackage> getPackages();
}

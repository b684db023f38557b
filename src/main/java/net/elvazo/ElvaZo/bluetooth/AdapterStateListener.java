package net.elvazo.ElvaZo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listens for the Bluetooth adapter turning on or off and passes each change to its subscribers.
 */
public class AdapterStateListener extends BroadcastReceiver {
    private final ReactApplicationContext reactContext;
    private final BluetoothManager bluetoothManager;
    private final Set<Subscriber> subscribers = new CopyOnWriteArraySet<>();

    public AdapterStateListener(ReactApplicationContext reactContext, BluetoothManager bluetoothManager) {
        this.reactContext = reactContext;
        this.bluetoothManager = bluetoothManager;
    }

    public void start() {
        reactContext.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void subscribe(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unsubscribe(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Tells every subscriber the adapter's current state.
     */
    public void emit() {
        notifySubscribers(bluetoothManager.getAdapter().isEnabled());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The turning on and turning off states are left out: only the settled ones are passed on.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
            notifySubscribers(state == BluetoothAdapter.STATE_ON);
        }
    }

    private void notifySubscribers(boolean isEnabled) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onAdapterStateChanged(isEnabled);
        }
    }

    public interface Subscriber {
        void onAdapterStateChanged(boolean isEnabled);
    }
}

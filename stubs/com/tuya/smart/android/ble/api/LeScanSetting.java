// Stand-in for the Tuya smart-home SDK (served by no registry here): how long a BLE scan runs. The
// stand-in scans for one kind of device only, so the scan types are not kept.
package com.tuya.smart.android.ble.api;

public class LeScanSetting {
    private final long timeout;

    private LeScanSetting(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public static class Builder {
        private long timeout;

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder addScanType(ScanType scanType) {
            return this;
        }

        public LeScanSetting build() {
            return new LeScanSetting(timeout);
        }
    }
}

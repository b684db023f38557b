// Stand-in for Espressif's provisioning library (served by no registry here): its constants.
package com.espressif.provisioning;

public class ESPConstants {
    public enum TransportType {
        TRANSPORT_BLE
    }

    public enum SecurityType {
        SECURITY_0,
        SECURITY_1
    }

    public enum ProvisionFailureReason {
        AUTH_FAILED,
        NETWORK_NOT_FOUND
    }
}

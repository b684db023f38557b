// Stand-in for the Tuya smart-home SDK (served by no registry here): a product's name and icon, for pairing.
package com.tuya.smart.home.sdk.bean;

public class ConfigProductInfoBean {
    private final String name;
    private final String icon;

    public ConfigProductInfoBean(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}

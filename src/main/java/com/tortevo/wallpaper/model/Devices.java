/*
 * Wraps a list of Device entries that starts empty and to which add appends.
 */
package com.tortevo.wallpaper.model;

import java.util.ArrayList;
import java.util.List;

public class Devices {
    private List<Device> devices = new ArrayList<Device>();

    public List<Device> getDevices() {
        return devices;
    }

    public void add(Device device) {
        devices.add(device);
    }
}

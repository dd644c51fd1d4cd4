/*
 * Stand-in for the BlackBerry platform's device information: the name comes from the
 * "device.name" system property, empty when it is not set.
 */
package net.rim.device.api.system;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceName() {
        return System.getProperty("device.name", "");
    }
}

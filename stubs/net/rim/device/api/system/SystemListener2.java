/* Stand-in for the BlackBerry platform's system listener interfaces (power, battery, cradle). */
package net.rim.device.api.system;

public interface SystemListener2 {

    void batteryGood();

    void batteryLow();

    void batteryStatusChange(int status);

    void powerOff();

    void powerUp();

    void backlightStateChange(boolean on);

    void cradleMismatch(boolean mismatch);

    void fastReset();

    void powerOffRequested(int reason);

    void usbConnectionStateChange(int state);
}

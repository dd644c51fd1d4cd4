/*
 * Stand-in for the BlackBerry platform's application object, so the code that registers its
 * listeners runs off the device. It keeps the listeners it is given and a foreground flag.
 */
package net.rim.device.api.system;

import java.util.Vector;

public class Application {

    private static final Application current = new Application();

    private final Vector listeners = new Vector();
    private boolean foreground = true;

    public static Application getApplication() {
        return current;
    }

    public void addKeyListener(KeyListener listener) {
        listeners.addElement(listener);
    }

    public void addTrackwheelListener(TrackwheelListener listener) {
        listeners.addElement(listener);
    }

    public void addSystemListener(SystemListener2 listener) {
        listeners.addElement(listener);
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
        listeners.addElement(listener);
    }

    public boolean isForeground() {
        return foreground;
    }

    /** Sends the application to the background: isForeground answers false from then on. */
    public void requestBackground() {
        foreground = false;
    }
}

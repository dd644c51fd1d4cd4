/*
 * Stand-in for the BlackBerry platform's application object, so the code that registers its
 * listeners runs off the device. No platform events arrive here, so the listeners are not kept;
 * it holds only a foreground flag.
 */
package net.rim.device.api.system;

public class Application {

    private static final Application current = new Application();

    private boolean foreground = true;

    public static Application getApplication() {
        return current;
    }

    public void addKeyListener(KeyListener listener) {
    }

    public void addTrackwheelListener(TrackwheelListener listener) {
    }

    public void addSystemListener(SystemListener2 listener) {
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
    }

    public boolean isForeground() {
        return foreground;
    }

    /** Sends the application to the background: isForeground answers false from then on. */
    public void requestBackground() {
        foreground = false;
    }
}

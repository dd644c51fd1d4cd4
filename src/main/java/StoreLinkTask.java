/*
 * Opens the link held in the canvas status text through the platform, then ends the MIDlet;
 * failures are ignored.
 */
import javax.microedition.midlet.MIDlet;

final class StoreLinkTask implements Runnable {

    public final void run() {
        try {

            ((MIDlet) GloftRF16.instance).platformRequest(GameCanvas.statusText);
            ((MIDlet) GloftRF16.instance).notifyDestroyed();
        } catch (Exception e) {
        }

    }
}

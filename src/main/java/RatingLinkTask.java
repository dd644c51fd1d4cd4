/*
 * Asks the platform to open the canvas's app URL, then ends the MIDlet, ignoring any failure.
 */
import javax.microedition.midlet.MIDlet;

final class RatingLinkTask implements Runnable {

   public final void run() {
      try {
         ((MIDlet)GloftRF16.instance).platformRequest(GameCanvas.appUrl);
         ((MIDlet)GloftRF16.instance).notifyDestroyed();
      } catch (Exception e) {
      }

   }
}

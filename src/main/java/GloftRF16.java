/*
 * Starts the game as a MIDlet: on first start it builds one shared canvas, shows it, sets a link
 * flag from an app property and runs the canvas on its own thread. The static instance lets the
 * link tasks reach this MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRF16 extends MIDlet {

    private static GameCanvas screen;
    static GloftRF16 instance;
    private static long counter = 1161981756646125696L;

    public GloftRF16() {
        instance = this;
        counter++;
    }

    public void startApp() {
        // The null check stops a resume after pauseApp from creating a second canvas and thread.
        if (screen == null) {
            screen = new GameCanvas();
            Display.getDisplay(this).setCurrent(screen);

            try {
                GameCanvas.hasLink = instance.getAppProperty("GL-BRAND").trim().equals("1");
            } catch (Exception err) {
                // Missing brand property: fall back to the default link if none is set
                if (GameCanvas.statusText == "") {
                    GameCanvas.statusText = "http://rf12.publisher.example/p/";
                }
            }
             
            new Thread(screen).start();
        }
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        screen = null;
    }
}

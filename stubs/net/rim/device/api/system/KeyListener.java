/* Stand-in for the BlackBerry platform's key listener interface. */
package net.rim.device.api.system;

public interface KeyListener {

    boolean keyChar(char character, int keyCode, int time);

    boolean keyDown(int keyCode, int time);

    boolean keyRepeat(int keyCode, int time);

    boolean keyStatus(int keyCode, int time);

    boolean keyUp(int keyCode, int time);
}

/*
 * Stand-in for the BlackBerry platform's keypad helpers. A key code carries the key's character
 * in its high 16 bits and the modifier status in its low 16 bits.
 */
package net.rim.device.api.ui;

public final class Keypad {

    public static final int KEY_ESCAPE = 27;

    private Keypad() {
    }

    public static int key(int keyCode) {
        return keyCode >>> 16;
    }

    public static int status(int keyCode) {
        return keyCode & 0xFFFF;
    }

    public static char map(int keyCode) {
        return (char) key(keyCode);
    }

    /** Maps the key under the given modifier status; this keypad has one character per key. */
    public static char map(int keyCode, int status) {
        return map(keyCode);
    }

    /** The character the key gives without the alt modifier: the lower-case letter. */
    public static char getUnaltedChar(char altedChar) {
        return Character.toLowerCase(altedChar);
    }
}

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[] glyphSpacing = {-1, 0, 0};
    private static int bottomBarState = 0;
    public static String[] labels = new String[2];
    public static int frameCounter3 = 0;
    private static boolean needsRedraw = false;
    private static int bannerY = 58;
    private static int displayMode = 1;
    private static int lineHeight = 1;
    private static int[] barColors;
    private static int[] altPalette;
    private static String appUrl;
    public static int phase;
    public static long lastTickTime;
    private static long startTime;
    public static int gameState;
    private static Graphics screenGraphics;
    private static int[] keyBuffer;
    private static String appPropertyKey;
    private static int[] cursorFrames;
    private static byte[][] charWidthTable;
    private static int[] costs;
    private static int[] cupShifts;
    private static int[][] grid;
    private static int[] frameIndex2;
    private static byte[] packedData;
    private static byte[][] images;
    public static int screenId;
    private static Image backBuffer;
    private static Graphics backGraphics;
    public static boolean dirty4;
    private static Actor inputMapper;
    private static byte flagBits;
    private static Sprite[] sprites;
    private static InputStream resourceStream;
    private static short blockCount;
    private static short[] blockStarts;
    private static StringBuffer textBuffer;
    private static int digitBase;
    private static int letterBase;
    private static short[] commandRing;
    public static int baseTick;
    public static int holdCount;
    private static int nextTick;
    private static short[] commandBuffer;
    private static int commandLen;
    private static boolean isFontLoaded;
    private static int replayDepth;
    private static long[] keyTimes;
    public static int frameCounter;
    public static int keysPressed;
    private static int activeMask;
    private static int buttonBits;
    private static int flagBits2;
    static int flagsMask;
    private static int keyAccum;
    private static int[] itemCounts;
    private static long[] itemTimers;
    private static byte frameCursor;
    private static byte frameIndexByte;
    private static int lastKey3;
    public static int connectionMode;
    private static int colorA;
    private static int bottomColorIndex;
    private static int colorAIndex;
    private static int blinkTicks;
    private static Random random;
    private static byte[] paletteIndices;

    private static void drawHud(final int n) {
        GameCanvas.screenGraphics.setClip(0, 0, 220, 176);
        GameCanvas.screenGraphics.setColor(0);
        if (GameCanvas.gameState != 9 && GameCanvas.screenId != 50) {
            GameCanvas.screenGraphics.fillRect(0, 0, 220, 16);
        }
        if (n != -1 && Board.dialogId != 41) {
            if (n == 82 || n == 83) {
                Sprite.bank[4].drawPart(GameCanvas.screenGraphics, 58, 0, 222, 175, 0, 0);
                drawStringId(GameCanvas.screenGraphics, n, 215, 164, 2, 0);
            } else {
                if (GameCanvas.gameState != 9) {
                    GameCanvas.screenGraphics.setColor(16777215);
                    GameCanvas.screenGraphics.fillRect(0, 161, 220, 15);
                }
                if (n == 22) {
                    Panel.instance.icons.drawIcon(GameCanvas.screenGraphics, 7, 0, -2, 175);
                    if (GameCanvas.gameState == 9) {
                        Panel.instance.icons.drawIcon(GameCanvas.screenGraphics, 14, 0, 220, 175);
                    }
                } else {
                    drawStringId(GameCanvas.screenGraphics, n, 215, 164, 2, 0);
                    if (Board.mode == 11 || Board.mode == 13 || Board.mode == 12 || Board.mode == 19 || Board.mode == 20 || Board.mode == 15 || Board.mode == 9 || Board.mode == 14) {
                        drawBottomBar();
                    }
                }
            }
        }
        // Drawn even when n is -1.
        if (n == 83 || Board.showConfirmHint || (GameCanvas.connectionMode == 6 && (Board.eventId == 364 || Board.eventId == 353))) {
            drawText(GameCanvas.screenGraphics, "5: " + getString(381), 110, 164, 0, 5, 0);
        }
    }

    private static void refreshOverlay() {
        if (needsRedraw) {
            if (Board.mode == 11) {
                drawHud(-1);
            } else if (Board.mode == 12) {
                drawHud(-1);
            }
        }
    }

    private static int charToGlyph(final char c) {
        int n = -1;
        if (c >= 'A' && c <= 'Z') {
            n = c - 'A' + GameCanvas.letterBase;
        } else if (c >= 'a' && c <= 'z') {
            n = c - 'a' + GameCanvas.letterBase;
        } else if (c >= '0' && c <= '9') {
            n = c - '0' + GameCanvas.digitBase;
        } else {
            n = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=©@ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäæçèéêëìíîïñòóôõöùúûü¡¿ßĄĆĘŁŃŚŹŻąćęłńśźżČĎĚŇŘŠŤŮÝŽčďěňřšťůýž&$€£".indexOf(c);
        }
        if (n == -1) {
            // fall back to the upper-case glyph of a lower-case character
            n = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"'%#*=©@ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäæçèéêëìíîïñòóôõöùúûü¡¿ßĄĆĘŁŃŚŹŻąćęłńśźżČĎĚŇŘŠŤŮÝŽčďěňřšťůýž&$€£".indexOf(c - ' ');
        }
        return n;
    }

    private static int textWidth(final String s, final int n) {
        int n2 = 0;
        final Sprite font = Sprite.bank[7];
        for (int length = s.length(), i = 0; i < length; ++i) {
            final int charToGlyph;
            if ((charToGlyph = charToGlyph(s.charAt(i))) == -1) {
                n2 += 4;
            }
            else {
                // Spacing is added after every known glyph and taken off once at the end, so only
                // gaps between characters count. Unknown glyphs add a fixed 4 and no spacing.
                n2 += glyphWidth(font, charToGlyph) + GameCanvas.glyphSpacing[0];
            }
        }
        return n2 - GameCanvas.glyphSpacing[0];
    }
    
    private static int glyphWidth(Sprite sprite, final int n) {
        // image index: low byte of the frame record plus two high bits from its fourth byte
        final int n2 = ((sprite.frameData[(int)sprite.glyphFrames[n] << 2] & 0xFF) | ((sprite.frameData[((int)sprite.glyphFrames[n] << 2) + 3] & 0xFF) & 0xC0) << 2);
        return sprite.imageWidths[n2];
    }

    private static int stringLength(final String s) {
        return s.toCharArray().length;
    }

    private static boolean canAcceptCommand() {
        return GameCanvas.gameState != 4 || (Board.mode != 0 && Board.step != 11 && (Board.mode != 1 || Board.step != 0 || Board.stepTimer > 14));
    }

    /**
     * Records one sprite draw as four shorts only while canAcceptCommand() is false; otherwise
     * nothing is stored. commandLen must leave room for four more entries.
     */
    public static void queueSprite(final int n, final int n2, final int n3, final boolean b, final boolean b2, final int n4, final int n5) {
        if (canAcceptCommand()) {
            return;
        }
        final short[] commandBuffer = GameCanvas.commandBuffer;
        final int commandLen = GameCanvas.commandLen;
        GameCanvas.commandLen = 1 + commandLen;
        // Sprite bank index in the high byte and n5 in the low byte, so n5 must stay within 0..255
        // or it spills into the bank index. playCommands splits this short back the same way.
        commandBuffer[commandLen] = (short)((n << 8) + n5);
        final short[] commandBuffer2 = GameCanvas.commandBuffer;
        final int commandLen2 = GameCanvas.commandLen;
        GameCanvas.commandLen = commandLen2 + 1;
        // Coordinate shifted left by one with a flag in bit 0, so x must fit in 15 signed bits
        // (-16384..16383) to survive the short cast and the later >> 1.
        commandBuffer2[commandLen2] = (short)((n2 << 1) + (b ? 1 : 0));
        final short[] commandBuffer3 = GameCanvas.commandBuffer;
        final int commandLen3 = GameCanvas.commandLen;
        GameCanvas.commandLen = commandLen3 + 1;
        commandBuffer3[commandLen3] = (short)((n3 << 1) + (b2 ? 1 : 0));
        final short[] commandBuffer4 = GameCanvas.commandBuffer;
        final int commandLen4 = GameCanvas.commandLen;
        GameCanvas.commandLen = commandLen4 + 1;
        commandBuffer4[commandLen4] = (short)n4;
    }

    // Steps the recorded frames in the ring buffer forwards or backwards and redraws the frame.
    private static boolean playCommands() {
        boolean b = false;
        try {
            if (GameCanvas.isFontLoaded) {
                // Spins about 80 ms on the calling thread to pace automatic playback; nothing else
                // runs meanwhile.
                for (long currentTimeMillis = System.currentTimeMillis(), currentTimeMillis2 = currentTimeMillis + 80L; System.currentTimeMillis() < currentTimeMillis2; currentTimeMillis2 = currentTimeMillis + 80L) {}
            }
            // Same as isFontLoaded || key 4 held, so automatic playback steps forwards without any
            // key.
            if (!GameCanvas.isFontLoaded && (isKeyDown(4) || hasHeldKey(4)) || GameCanvas.isFontLoaded) {
                if (GameCanvas.nextTick == GameCanvas.holdCount) {
                    GameCanvas.isFontLoaded = false;
                    return true;
                }
                GameCanvas.commandLen = GameCanvas.commandRing[GameCanvas.nextTick];
                ++GameCanvas.replayDepth;
                // Example of the split copy: nextTick 2570 and length 15 copy ten shorts from 2570
                // and five from 0, leaving nextTick at 2585 - 2580 = 5.
                if (GameCanvas.nextTick + GameCanvas.commandLen < 2580) {
                    System.arraycopy(GameCanvas.commandRing, GameCanvas.nextTick, GameCanvas.commandBuffer, 0, GameCanvas.commandLen);
                }
                else {
                    final int n2 = 2580 - GameCanvas.nextTick;
                    System.arraycopy(GameCanvas.commandRing, GameCanvas.nextTick, GameCanvas.commandBuffer, 0, n2);
                    System.arraycopy(GameCanvas.commandRing, 0, GameCanvas.commandBuffer, n2, GameCanvas.commandLen - n2);
                }
                GameCanvas.nextTick += GameCanvas.commandLen;
                if (GameCanvas.nextTick >= 2580) {
                    GameCanvas.nextTick -= 2580;
                }
            } else if (!GameCanvas.isFontLoaded && (isKeyDown(64) || hasHeldKey(64))) {
                // Backward stepping stops at baseTick and also once replayDepth has dropped back
                // to zero, so it never goes further back than forward steps have gone.
                if (GameCanvas.nextTick == GameCanvas.baseTick) {
                    return b;
                }
                if (replayDepth <= 0) {
                    return b;
                }
                --GameCanvas.replayDepth;
                int n = GameCanvas.nextTick - 1;
                if (n < 0) {
                    n += 2580;
                }
                GameCanvas.commandLen = GameCanvas.commandRing[n];
                if (GameCanvas.nextTick - GameCanvas.commandLen >= 0) {
                    System.arraycopy(GameCanvas.commandRing, GameCanvas.nextTick - GameCanvas.commandLen, GameCanvas.commandBuffer, 0, GameCanvas.commandLen);
                }
                else {
                    // Example: nextTick 5 and length 15 put ring[0..5) at buffer[10..15) and
                    // ring[2570..2580) at buffer[0..10), leaving nextTick at 2570.
                    System.arraycopy(GameCanvas.commandRing, 0, GameCanvas.commandBuffer, GameCanvas.commandLen - GameCanvas.nextTick, GameCanvas.nextTick);
                    System.arraycopy(GameCanvas.commandRing, 2580 - (GameCanvas.commandLen - GameCanvas.nextTick), GameCanvas.commandBuffer, 0, GameCanvas.commandLen - GameCanvas.nextTick);
                }
                GameCanvas.nextTick -= GameCanvas.commandLen;
                if (GameCanvas.nextTick < 0) {
                    GameCanvas.nextTick += 2580;
                }
            }
            // Runs even when no step was taken, so the current record is redrawn every call.
            drawWorld(GameCanvas.commandBuffer[1], GameCanvas.commandBuffer[2]);
            // Sprite entries begin at index 3 in groups of four; the trailing length short is
            // excluded by the - 1.
            for (int i = 3; i < GameCanvas.commandLen - 1; i += 4) {
                final int n3 = GameCanvas.commandBuffer[i] >> 8;
                final int n4 = GameCanvas.commandBuffer[i] & 0xFF;
                final int n5 = GameCanvas.commandBuffer[i + 1] >> 1;
                final int n6 = GameCanvas.commandBuffer[i + 2] >> 1;
                final boolean b2 = (GameCanvas.commandBuffer[i + 1] & 0x1) == 0x1;
                final boolean b3 = (GameCanvas.commandBuffer[i + 2] & 0x1) == 0x1;
                final short n7 = GameCanvas.commandBuffer[i + 3];
                final Sprite sprite = Sprite.bank[n3];
                sprite.drawFrame(GameCanvas.screenGraphics, n5, n6, b2, b3, n7, n4);
            }
            b = false;
        }
        catch (Exception ex) {}
        return b;
    }

    /**
     * Unlike clearKeyState, also empties the six-entry key queue and its timers.
     */
    static void resetInputState() {
        frameCounter = 0;
        keysPressed = 0;
        activeMask = 0;
        flagsMask = 0;
        flagBits2 = 0;
        buttonBits = 0;
        keyAccum = 0;
        for (int i = 0; i < 6; ++i) {
            itemCounts[i] = 0;
            itemTimers[i] = 0L;
        }
        frameCursor = (frameIndexByte = 0);
    }

    private static void clearKeyState() {
        frameCounter = 0;
        keysPressed = 0;
        activeMask = 0;
        flagsMask = 0;
        flagBits2 = 0;
        buttonBits = 0;
        keyAccum = 0;
    }

    private static boolean queueKey(final int n) {
        // Six-slot ring that holds at most five entries; when the write index would meet the read
        // index the key is dropped and false returned.
        if ((frameCursor + 1) % 6 == frameIndexByte) {
            return false;
        }
        itemCounts[frameCursor] = n;
        frameCursor = (byte)((frameCursor + 1) % 6);
        return true;
    }

    /**
     * Aliases digit bits onto arrow bits only on screen 50 in state 2, unlike isKeyDown and
     * isKeyActive.
     */
    static boolean hasHeldKey(final int n) {
        int n2;
        if (GameCanvas.gameState == 2 && GameCanvas.screenId == 50) {
            n2 = n;
            if ((n2 & 0x1) != 0x0) {
                n2 |= 0x4000;
            }
            if ((n2 & 0x4) != 0x0) {
                n2 |= 0x8000;
            }
            if ((n2 & 0x10) != 0x0) {
                n2 |= 0x10000;
            }
            if ((n2 & 0x40) != 0x0) {
                n2 |= 0x20000;
            }
        }
        else {
            n2 = n;
        }
        if ((frameCounter & n2) != 0x0) {
            return true;
        }
        return false;
    }

    static boolean hasPressedKeys() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    static boolean hasFlag(final int n) {
        if ((flagsMask & n) != 0x0) {
            return true;
        }
        return false;
    }

    static boolean isKeyDown(final int n) {
        int n2 = n;
        if (GameCanvas.gameState != 4 || Board.mode != 0) {
            // Folds each keypad bit onto its arrow bit from keyToMask: 0x1 ('2') with 0x4000 (code
            // 1), 0x4 ('6') with 0x8000 (code 4), 0x10 ('8') with 0x10000 (code 2), 0x40 ('4')
            // with 0x20000 (code 3). The aliasing is skipped in state 4 with Board.mode 0.
            if ((n2 & 0x1) != 0x0) {
                n2 |= 0x4000;
            }
            if ((n2 & 0x4) != 0x0) {
                n2 |= 0x8000;
            }
            if ((n2 & 0x10) != 0x0) {
                n2 |= 0x10000;
            }
            if ((n2 & 0x40) != 0x0) {
                n2 |= 0x20000;
            }
        }
        if ((keysPressed & n2) != 0x0) {
            return true;
        }
        return false;
    }

    static boolean isKeyActive(final int n) {
        int n2 = n;
        if (GameCanvas.gameState != 4 || Board.mode != 0) {
            if ((n2 & 0x1) != 0x0) {
                n2 |= 0x4000;
            }
            if ((n2 & 0x4) != 0x0) {
                n2 |= 0x8000;
            }
            if ((n2 & 0x10) != 0x0) {
                n2 |= 0x10000;
            }
            if ((n2 & 0x40) != 0x0) {
                n2 |= 0x20000;
            }
        }
        if ((activeMask & n2) != 0x0) {
            return true;
        }
        return false;
    }

    protected final void keyPressed(final int n) {
        final int keyToMask = normalizeKey(n);
        // Only one key is tracked as held; pressing another first sends a release for the old one.
        // -9999 means none.
        if (GameCanvas.lastKey3 != keyToMask && GameCanvas.lastKey3 != -9999) {
            keyReleased(GameCanvas.lastKey3);
        }
        GameCanvas.lastKey3 = keyToMask;
        GameCanvas.keyAccum |= keyToMask(keyToMask);
        // The queue entry and timestamp are taken only while frameCounter is zero.
        if (GameCanvas.frameCounter == 0) {
            // 0x3C000 covers the four arrow bits, 14 to 17; heldDirection is cleared when none of
            // them is down.
            if (Actor.heldDirection != -1 && (GameCanvas.keyAccum & 0x3C000) == 0x0) {
                Actor.heldDirection = -1;
            }
            queueKey(GameCanvas.keyAccum);
            // Masks reach bit 17, so keyTimes needs at least 18 entries. A zero mask and bit 0
            // share slot 0.
            GameCanvas.keyTimes[highestBit(GameCanvas.keyAccum)] = GameCanvas.lastTickTime;
            // Here keyToMask holds the normalised code, so key code 0 and '0' (both 48) reset all
            // key state after being queued.
            if (keyToMask == 0 || keyToMask == 48) {
                clearKeyState();
            }
        }
    }

    protected final void keyReleased(final int n) {
        int lastKey3;
        if ((lastKey3 = normalizeKey(n)) == GameCanvas.lastKey3) {
            GameCanvas.lastKey3 = -9999;
        }
        // Queues the accumulated state after removing this key's bit.
        queueKey(GameCanvas.keyAccum &= ~keyToMask(lastKey3));
    }

    public static long elapsedSince(final int n) {
        return GameCanvas.lastTickTime - GameCanvas.keyTimes[highestBit(n)];
    }

    private static int keyToMask(final int n) {
        int n2;
        // Negative codes are negated first, so -6 and 6 give the same mask. '5' (53) and code 5
        // share bit 256.
        if ((n2 = n) < 0) {
            n2 = -n2;
        }
        switch (n2) {
            case -22:
            case -6:
            case 6: {
                return 8192;
            }
            case -21:
            case -7:
            case 7: {
                return 4096;
            }
            case -5:
            case 5: {
                return 256;
            }
            case -4:
            case 4: {
                return 32768;
            }
            case -3:
            case 3: {
                return 131072;
            }
            case -2:
            case 2: {
                return 65536;
            }
            case -1:
            case 1: {
                return 16384;
            }
            case 35: {
                return 512;
            }
            case 42: {
                return 2048;
            }
            case 48: {
                return 1024;
            }
            case 49: {
                return 128;
            }
            case 50: {
                return 1;
            }
            case 51: {
                return 2;
            }
            case 52: {
                return 64;
            }
            case 53: {
                return 256;
            }
            case 54: {
                return 4;
            }
            case 55: {
                return 32;
            }
            case 56: {
                return 16;
            }
            case 57: {
                return 8;
            }
            default: {
                return 0;
            }
        }
    }

    private static int normalizeKey(final int n) {
        // Upper- and lower-case letter codes fold onto one keypad or symbol code, e.g. 69 and 101
        // both become 49.
        if (n == 49 || n == 69 || n == 101) {
            return 49;
        }
        if (n == 50 || n == 82 || n == 114) {
            return 50;
        }
        if (n == 51 || n == 84 || n == 116) {
            return 51;
        }
        if (n == 52 || n == 68 || n == 100) {
            return 52;
        }
        if (n == 53 || n == 70 || n == 102) {
            return 53;
        }
        if (n == 54 || n == 71 || n == 103) {
            return 54;
        }
        if (n == 55 || n == 88 || n == 120) {
            return 55;
        }
        if (n == 56 || n == 67 || n == 99) {
            return 56;
        }
        if (n == 57 || n == 86 || n == 118) {
            return 57;
        }
        if (n == 48 || n == 0) {
            return 48;
        }
        if (n == 35 || n == 66 || n == 98) {
            return 35;
        }
        if (n == 42 || n == 90 || n == 122) {
            return 42;
        }
        if (n == 47 || n == 81 || n == 113) {
            return 47;
        }
        if (n == 43 || n == 87 || n == 119) {
            return 43;
        }
        if (n == 8364 || n == 89 || n == 121) {
            return 8364;
        }
        if (n == 8356 || n == 85 || n == 117) {
            return 8356;
        }
        if (n == 126 || n == 73 || n == 105) {
            return 126;
        }
        if (n == 40 || n == 79 || n == 111) {
            return 40;
        }
        if (n == 41 || n == 80 || n == 112) {
            return 41;
        }
        if (n == 65 || n == 95 || n == 97) {
            return 65;
        }
        if (n == 45 || n == 83 || n == 115) {
            return 45;
        }
        if (n == 64 || n == 72 || n == 104) {
            return 64;
        }
        if (n == 38 || n == 74 || n == 106) {
            return 38;
        }
        if (n == 58 || n == 75 || n == 107) {
            return 58;
        }
        if (n == 59 || n == 76 || n == 108) {
            return 59;
        }
        if (n == 42 || n == 90 || n == 122) {
            return 42;
        }
        if (n == 39 || n == 78 || n == 110) {
            return 39;
        }
        if (n == 34 || n == 77 || n == 109) {
            return 34;
        }
        if (n == -8) {
            return -8;
        }
        return n;
    }

    private static void updatePalette() {
        // Index -1 or -2 means white; otherwise entry 4 of a 32-entry palette block in
        // Sprite.colorTable.
        GameCanvas.colorA = ((GameCanvas.paletteIndices[0] == -1 || GameCanvas.paletteIndices[0] == -2) ? 16777215 : expandColor(Sprite.colorTable[(GameCanvas.paletteIndices[0] << 5) + 4]));
        GameCanvas.colorAIndex = dimColor(GameCanvas.colorA);
        GameCanvas.bottomColorIndex = ((GameCanvas.paletteIndices[1] == -1 || GameCanvas.paletteIndices[1] == -2) ? 16777215 : expandColor(Sprite.colorTable[(GameCanvas.paletteIndices[1] << 5) + 4]));
        GameCanvas.blinkTicks = dimColor(GameCanvas.bottomColorIndex);
    }

    /**
     * Subtracts 128 from each channel, floored at 0, and drops alpha: 0xFFC080 becomes 0x7F4000.
     */
    private static int dimColor(final int n) {
        final int n2;
        final int n3 = (((n2 = (n >> 16 & 0xFF)) > 128) ? (n2 - 128) : 0);
        final int n4;
        final int n5 = (((n4 = (n >> 8 & 0xFF)) > 128) ? (n4 - 128) : 0);
        final int n6;
        final int n7 = (((n6 = (n & 0xFF)) > 128) ? (n6 - 128) : 0);
        return n3 << 16 | n5 << 8 | n7;
    }

    /**
     * Big-endian, while readInt below is little-endian: readInt({1,2,3,4}, 0) is 0x04030201.
     */
    private static short readShort(final byte[] array, final int n) {
        return (short)((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF));
    }

    private static int readInt(final byte[] array, final int n) {
        return (array[n + 3] & 0xFF) << 24 | (array[n + 2] & 0xFF) << 16 | (array[n + 1] & 0xFF) << 8 | (array[n] & 0xFF);
    }

    // Expands a 12-bit 0xRGB colour to opaque 0xFFRRGGBB.
    public static int expandColor(final short n) {
        // Zero gives 0, fully transparent, not opaque black 0xFF000000.
        if (n == 0) {
            return 0;
        }
        return -16777216 + ((n & 0xF00) << 12) + ((n & 0xF00) << 8) + ((n & 0xF0) << 8) + ((n & 0xF0) << 4)
                + ((n & 0xF) << 4) + (n & 0xF);
    }

    /**
     * Binary search for the index of the top set bit of a positive int, e.g. 4096 gives 12. Zero
     * and negative values give 0, the same as 1.
     */
    private static int highestBit(final int n) {
        int n4;
        int n3;
        int n2;
        if (n >= 65536) {
            n2 = 16;
            n4 = 16777216;
        } else {
            n2 = 0;
            n4 = 256;
        }
        if (n >= n4) {
            n2 += 8;
            n4 <<= 4;
        }
        else {
            n4 >>= 4;
        }
        if (n >= n4) {
            n2 += 4;
            n4 <<= 2;
        }
        else {
            n4 >>= 2;
        }
        if (n >= n4) {
            n2 += 2;
            n3 = n4 << 1;
        }
        else {
            n3 = n4 >> 1;
        }
        if (n >= n3) {
            ++n2;
        }
        return n2;
    }

    /**
     * The upper bound is tested first, so when n2 > n3 the result is n3.
     */
    public static int clamp(final int n, final int n2, final int n3) {
        if (n > n3) {
            return n3;
        }
        if (n < n2) {
            return n2;
        }
        return n;
    }

    /**
     * Both bounds inclusive and given in either order; equal bounds return n without using the
     * generator.
     */
    public static int randomRange(final int n, final int n2) {
        int n3 = n2;
        int n5;
        int n4 = n5 = n;
        if (n3 == n4) {
            n5 = n;
        }
        else {
            if (n3 < n4) {
                final int n6 = n4;
                n3 = n2;
                n4 = n3;
                n3 = n6;
            }
            n5 = Math.abs(GameCanvas.random.nextInt()) % (n3 - n4 + 1) + n4;
        }
        return n5;
    }

    public static int approxMagnitude(final int n, final int n2) {
        int n3 = n;
        if (n3 < 0) {
            n3 = -n3;
        }
        int n4 = n2;
        if (n4 < 0) {
            n4 = -n4;
        }
        final int n5 = (n3 > n4) ? n4 : n3;
        // Distance estimate max + 0.375 * min with no square root: (300, 400) gives 700 - 150 - 75
        // + 37 = 512 against a true 500.
        return n3 + n4 - (n5 >> 1) - (n5 >> 2) + (n5 >> 3);
    }

    public static int approxDistance(final int n, final int n2) {
        int n3 = n;
        if (n3 < 0) {
            n3 = -n3;
        }
        int n4 = n2;
        if (n4 < 0) {
            n4 = -n4;
        }
        // (v >> 8) * v is about v² / 256, which keeps the sum inside int; any component below 256
        // adds nothing.
        return isqrt((n3 >> 8) * n3 + (n4 >> 8) * n4);
    }

    public static int projectedDistance(final int n, final int n2) {
        // Fixed linear transform of (n, n2) with integer division truncating toward zero; the
        // second axis is then scaled by 1 + 1/2 + 1/4 = 1.75 before the estimate.
        return approxMagnitude(n2 * 816 / 672 + n * 1342 / 1056, (n2 * 272 / 672 + n * -450 / 1056) + ((n2 * 272 / 672 + n * -450 / 1056) >> 1) + ((n2 * 272 / 672 + n * -450 / 1056) >> 2));
    }

    /**
     * Despite the name, returns true when the projection of (n, n2) onto the line through (n3, n4)
     * and (n5, n6) falls between them. The (n5, n6) end is included and the (n3, n4) end is not;
     * coincident endpoints give false. With ends (10, 0) and (0, 0), point (5, 3) gives true and
     * (12, 0) gives false. Coordinate products must fit in an int.
     */
    public static boolean isOnSameSide(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int n7 = n3 - n5;
        final int n8 = n4 - n6;
        final int n9 = n5 * n - n3 * n + n6 * n2 - n4 * n2;
        int n10 = 0;
        if (n7 * n3 + n8 * n4 + n9 > 0) {
            n10 = 1;
        }
        int n11 = 0;
        if (n7 * n5 + n8 * n6 + n9 > 0) {
            n11 = 1;
        }
        return (n10 ^ n11) != 0x0;
    }

    public static boolean isPointNearSegment(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // A point exactly on either endpoint counts as near without the distance test.
        if ((n == n3 && n2 == n4) || (n == n5 && n2 == n6)) {
            return true;
        }
        final int n8 = n3 - n5;
        final int n9 = n4 - n6;
        final int n10 = n5 * n - n3 * n + n6 * n2 - n4 * n2;
        int n11 = 0;
        if (n8 * n3 + n9 * n4 + n10 > 0) {
            n11 = 1;
        }
        int n12 = 0;
        if (n8 * n5 + n9 * n6 + n10 > 0) {
            n12 = 1;
        }
        // The cross product is the distance times the segment length, so the tolerance n7 is
        // scaled by the approximate length. Being an estimate, it is off by a few percent.
        return (n11 ^ n12) != 0x0 && Math.abs(-n9 * n + n8 * n2 + n5 * n4 - n3 * n6) <= n7 * approxMagnitude(n8, n9);
    }
}

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static int defaultLevel = 5;
    public static String[] messages = new String[2];
    private static int scrollHeight = 92;
    private static int scrollSpeed = 2;
    public static int menuIndex = 0;
    private static boolean needsRedraw = false;
    private static int lastKey2;
    private static long previousTimer;
    private static long lastTimer;
    public static int currentState;
    private static Graphics graphics;
    private static int[] cursorFrames;
    private static byte[][] charWidthTable;
    static int frameCount;
    static Sprite activeSprite;
    static Panel activePanel;
    private static byte[][] tileData;
    private static int[][] cupPixels;
    private static int[] costs;
    private static int[] cupShifts;
    private static int[] tempBuffer;
    private static int[][] grid;
    private static int[] frameIndex2;
    private static byte[] packedData;
    private static byte[][] chunkOne;
    private static byte[][] auxRows;
    private static int[] lineOffsets;
    private static byte[] chunkSix;
    public static int screenId;
    private static Image[] menuImages;
    private static Sprite overlaySprite;
    private static Image bufferImage;
    private static Sprite uiSprite;
    private static Sprite iconSprite;
    private static Sprite fontSprite;
    private static Image backgroundImage;
    private static Graphics backGraphics;
    private static Graphics bufferGraphics;
    public static int selectedItem;
    private static String creditsText;
    private static int scrollY;
    private static String appVersion;
    private static String[] creditsLines;
    private static boolean hasLineText;
    private static Image scrollImage;
    private static Graphics scrollGraphics;
    private static Sprite[] sideSprites;
    private static byte[][] boardBackup;
    private static byte[][] boardCells;
    public static String dialogText;
    static String pendingText;
    private static byte[] colorTable;
    private static byte[] colorOffsets;
    private static short[] shortTable;
    private static byte[] extraData;
    private static byte[] chunkTwo;
    private static byte[] chunkThree;
    private static byte[] chunkFour;
    private static byte[] chunkFive;
    private static short[] chunkEight;

    private static void releaseResources() {
        try {
            // Menu images are dropped only in state 6 or on screen 101.
            if (currentState == 6 || screenId == 101) {
                menuImages[0] = menuImages[1] = menuImages[2] = menuImages[3] = null;
            }
            backgroundImage = null;
            tileData = null;
            cupPixels = null;
            costs = null;
            cupShifts = null;
            if (Sprite.sprites[1] != null) {
                Sprite.sprites[1].release();
            }
            if (Sprite.sprites[3] != null) {
                Sprite.sprites[3].release();
            }
            if (Sprite.sprites[2] != null) {
                Sprite.sprites[2].release();
            }
            if (Sprite.sprites[4] != null) {
                Sprite.sprites[4].release();
            }
            chunkOne = null;
            auxRows = null;
            boardCells = null;
            boardBackup = null;
            if (overlaySprite != null) {
                overlaySprite.release();
            }
            // These three have no null check. If one is null, the exception ends the method and
            // every field after it keeps its value.
            uiSprite.release();
            iconSprite.release();
            fontSprite.release();
            bufferGraphics = null;
            bufferImage = null;
            tempBuffer = null;
            scrollImage = null;
            scrollGraphics = null;

            int i = 0;
            while (i < 2) {
                sideSprites[i++].release();
            }

            backGraphics = null;
            extraData = null;
            Sprite.clearCache();
            shortTable = null;
            pendingText = null;
            dialogText = null;
            activeSprite = null;
            activePanel = null;
            Thread.sleep(200L);
        } catch (Exception ignored) {
        }
    }

    private static void unpackData() {
        try {
            // charWidthTable is set first, so from here on getString reads only copied entries,
            // even if copying stops partway. Other indices come back as "MIS:" plus the index.
            charWidthTable = new byte[744][];

            // Entry k spans frameIndex2[k] up to frameIndex2[k + 1]. Every cursorFrames value must
            // be below 744.
            for (int i = 0; i < cursorFrames.length; i++) {
                int length = frameIndex2[cursorFrames[i] + 1] - frameIndex2[cursorFrames[i]];
                charWidthTable[cursorFrames[i]] = new byte[length];
                System.arraycopy(packedData, frameIndex2[cursorFrames[i]], charWidthTable[cursorFrames[i]], 0, length);
            }

            packedData = null;
            frameIndex2 = null;
            System.gc();
        } catch (Exception ignored) {
        }
    }

    private static Image loadImage(String path, int flags) {
        try {
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));

            in.skipBytes(8);
            int imageWidth = readLeShort(in);
            int imageHeight = readLeShort(in);
            in.skipBytes(10);

            int paletteCount = in.readUnsignedByte();
            int colorsCount = in.readUnsignedByte();

            // number of bits needed for a color index, and the matching mask
            int bits = colorsCount - 1;
            int colorMask = 1;
            int colorShift = 0;

            // colorsCount must be at least 1. With zero, bits starts at -1, which stays -1 under
            // an arithmetic shift, so the loop never ends.
            while (bits != 0) {
                bits >>= 1;
                colorMask <<= 1;
                ++colorShift;
            }

            // For 16 colors the loop runs four times, giving colorShift 4 and colorMask 15; for 1
            // color both are 0.
            colorMask = colorMask - 1;

            // In state 5 the previous grid is reused, so it must already have paletteCount rows of
            // colorsCount entries.
            if (currentState != 5) {
                grid = new int[paletteCount][];
            }

            // A 13-character path with "cup" after the first character fills a cup slot. The fifth
            // character '1' maps to slot 0. cupPixels and costs must be allocated beforehand.
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                int cup = path.charAt(4) - 49;
                cupPixels[cup] = new int[paletteCount * colorsCount];
                costs[cup] = colorsCount;
            }

            for (int palette = 0; palette < paletteCount; ++palette) {
                if (currentState != 5) {
                    grid[palette] = new int[colorsCount];
                }

                for (int color = 0; color < colorsCount; ++color) {
                    int rgb;

                    // colors with no alpha become fully transparent
                    if (((rgb = readLeInt(in)) & ~0xffffff) == 0) {
                        rgb = 0;
                    }

                    grid[palette][color] = rgb;

                    if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                        // Palettes are stored flat: entry (palette, color) sits at palette *
                        // colorsCount + color.
                        cupPixels[path.charAt(4) - 49][palette * colorsCount + color] = rgb;
                    }
                }
            }

            int compressedSize = readLeShort(in);
            int dataLength = readLeShort(in);

            // cup images keep their raw pixel data instead of building an image
            if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                int cup = path.charAt(4) - 49;
                cupShifts[cup] = colorShift;
                tileData[cup] = new byte[dataLength];
                in.readFully(tileData[cup]);
                in.close();
                return null;
            }

            int pixelIndex = 0;
            int pixelCount = imageWidth * imageHeight;

            if (compressedSize == 25840) {
                // run-length data: low bits hold the color, high bits the repeat count
                while (pixelIndex < pixelCount) {
                    int value = in.readUnsignedByte() & 0xff;
                    int pixel = grid[0][value & colorMask];
                    int repeatCount = value >> colorShift;

                    // The post-decrement makes each run cover repeatCount + 1 pixels: with shift
                    // 4, byte 0x35 writes color 5 four times.
                    while (repeatCount-- >= 0) {
                        tempBuffer[pixelIndex++] = pixel;
                    }
                }
            }

            // grid is kept after loading in states 5 and 6.
            if (currentState != 5 && currentState != 6) {
                grid = null;
            }

            in.close();
            return Image.createRGBImage(tempBuffer, imageWidth, imageHeight, true);
        } catch (Throwable thrown) {
            // Any failure reaches the caller unchecked, including the null stream of a missing
            // resource.
            throw sneakyThrow(thrown);
        }
    }

    private static void loadResources() {
        try {
            // This must come before the getString calls below, which read sprite names from the
            // packed block.
            loadIndex();
            Panel.init();

            Sprite.sprites = new Sprite[10];

            for (int i = 0; i < 10; i++) {
                Sprite.sprites[i] = new Sprite();
                Sprite.sprites[i].id = i;
                // Strings 442 to 451 name the ten sprites. Slots 1 to 4 and 8 stay as Sprite
                // objects with nothing loaded.
                if (i + 442 != 443 && i + 442 != 444 && i + 442 != 445 && i + 442 != 446 &&
                        i + 442 != 450) {
                    Sprite.sprites[i].load(getString(i + 442));
                    if (i == 7) {
                        // A first frame 12 high gives colorTable[0] = 16 and colorOffsets[0] = 4.
                        // Results past 127 wrap as bytes. Both arrays must be allocated
                        // beforehand.
                        colorTable[i - 7] = (byte) ((Sprite.sprites[i].frameHeights[0] << 2) / 3);
                        colorOffsets[i - 7] = (byte) (colorTable[i - 7] - Sprite.sprites[i].frameHeights[0]);
                    }
                }
            }

            for (int i = 0; i < Panel.count; i++) {
                Panel.items[i].sprite = Sprite.sprites[Panel.items[i].spriteIndex];

                // Panels on sprites 1 to 4 get no initial frame.
                if (Panel.items[i].spriteIndex != 3 && Panel.items[i].spriteIndex != 1
                        && Panel.items[i].spriteIndex != 2 && Panel.items[i].spriteIndex != 4) {
                    Panel.items[i].setFrame(Panel.items[i].frame, true);
                }
            }

            // With colorTable[0] = 16 this is 51.
            lastKey2 = 3 + (colorTable[0]) * 3;
        } catch (Exception ex) {
        }
    }

    private static void loadIndex() throws IOException {
        DataInputStream dataInputStream = new DataInputStream("/o".getClass().getResourceAsStream("/o"));
        dataInputStream.readByte();

        // Layout: one skipped byte, a little-endian count, then that many end offsets.
        // frameIndex2[0] stays 0, so entry i spans frameIndex2[i] up to frameIndex2[i + 1].
        frameIndex2 = new int[(readLeInt(dataInputStream)) + 1];
        for (int i = 1; i < frameIndex2.length; i++) {
            frameIndex2[i] = readLeInt(dataInputStream);
        }

        packedData = new byte[frameIndex2[frameIndex2.length - 1]];
        dataInputStream.read(packedData, 0, packedData.length);
        dataInputStream.close();
    }

    public static String getString(int index) {
        try {
            // Until unpackData runs, strings come straight from the packed block and an empty
            // entry gives null. Afterwards they pass through TextTransform. Any exception, such as
            // an out-of-range index, also gives null.
            if (charWidthTable == null) {
                int length = frameIndex2[index + 1] - frameIndex2[index];
                if (length == 0) {
                    return null;
                }
                return new String(packedData, frameIndex2[index], length, "UTF-8");
            }

            if (charWidthTable[index] == null) {
                return new StringBuffer().append("MIS:").append(index).toString();
            }

            String string = new String(charWidthTable[index], "UTF-8");
            return TextTransform.transform(string);
        } catch (Exception exception) {
            return null;
        }
    }

    // data starts with a count of chunks followed by their offsets
    private static void loadChunk(byte[] data, int index) {
        // Header: a short chunk count, then short offsets counted from the header's end. Chunk 0
        // starts right after the header; entry k gives the start of chunk k + 1. With count 9 the
        // base is 20, and chunk 3 starts at 20 plus the short at byte 6.
        int offset = 2 + (readShort(data, 0) << 1);
        if (index != 0) {
            // Shift binds looser than minus: this is (index - 1) << 1.
            offset += readShort(data, 2 + (index - 1 << 1));
        }

        if (index == 1) {
            byte count;
            // Counts and lengths are signed bytes. A value above 127 turns negative and the
            // allocation throws.
            chunkOne = new byte[count = data[offset++]][];
            for (int i = 0; i < count; i++) {
                byte length = data[offset++];
                chunkOne[i] = new byte[length];
                System.arraycopy(data, offset, chunkOne[i], 0, length);
                offset += length;
            }
            return;
        }

        if (index >= 2 && index <= 7) {
            byte length;
            byte[] chunk = new byte[length = data[offset++]];
            System.arraycopy(data, offset, chunk, 0, length);
            if (index == 2) {
                chunkTwo = chunk;
                return;
            }
            if (index == 3) {
                chunkThree = chunk;
                return;
            }
            if (index == 4) {
                chunkFour = chunk;
                return;
            }
            if (index == 5) {
                chunkFive = chunk;
                return;
            }
            if (index == 6) {
                chunkSix = chunk;
                return;
            }
            // Index 0 and indices above 8 load nothing.
            return;
        }

        if (index == 8) {
            byte count;
            chunkEight = new short[count = data[offset++]];
            for (int i = 0; i < count; i++) {
                chunkEight[i] = readShort(data, offset);
                offset += 2;
            }
        }
    }

    private static int readLeShort(DataInputStream in) throws IOException {
        // Unsigned result, 0 to 65535.
        return ((in.readByte() & 255) | ((in.readByte() & 255) << 8));
    }

    private static int readLeInt(DataInputStream in) throws IOException {
        return (in.readByte() & 0xff) | ((in.readByte() & 0xff) << 8) |
                ((in.readByte() & 0xff) << 16) | ((in.readByte() & 0xff) << 24);
    }

    private static int wrapIndex(int value, int size) {
        // Correct for value >= -size: (-1, 4) gives 3, but (-5, 4) gives -1.
        return (value + size) % size;
    }

    private static int moveCursor(int keyA, int keyB, int cursor, int itemsCount, boolean wrapEnabled) {
        if (isKeyDown(keyA) || isKeyDown(keyB)) {
            // The sound plays on every press, even at a clamped end.
            playSound(10);

            // Screens 101 and 3 stop at the ends. Other screens wrap: with 4 items, stepping
            // forward from 3 gives 0. Wrapping needs itemsCount above 0.
            if (screenId == 101 || screenId == 3) {
                if (isKeyDown(keyA)) {
                    --cursor;
                } else {
                    ++cursor;
                }

                if (cursor > itemsCount - 1) {
                    --cursor;
                }

                if (cursor < 0) {
                    ++cursor;
                }
            } else {
                if (isKeyDown(keyA)) {
                    --cursor;
                } else {
                    ++cursor;
                }

                cursor = (cursor + itemsCount) % itemsCount;
            }

            // needsRedraw is only set here, never cleared.
            needsRedraw = wrapEnabled ? true : needsRedraw;
        }

        return cursor;
    }

    private static void paintCredits(int textIndex, int flags) {
        String text;

        // Text is refetched only when hasLineText is set; otherwise the cached creditsText is
        // drawn again.
        if (hasLineText) {
            text = creditsText = getString(textIndex);
        } else {
            text = creditsText;
        }

        graphics.setClip(0, 0, 220, 176);
        if (screenId == 121) {
            drawBox(6, 54, 209, 4 + scrollHeight, 16777215, true);
        } else if (screenId != 113 && screenId != 123 && screenId != 500) {
            drawBox(6, 40, 209, 4 + scrollHeight, 16777215, true);
        }

        graphics.setColor(16777215);

        int drawnLines;
        if (screenId == 121) {
            int lineY = scrollY;

            // Lines are wrapped and split once, then reused until creditsLines is reset.
            if (creditsLines == null) {
                if (screenId == 119 || screenId == 113) {
                    creditsLines = splitLines(wrapText(text, 192));

                    if (appVersion == null) {
                        appVersion = ((MIDlet) GloftRF16.midlet).getAppProperty("MIDlet-Version");
                    }

                    StringBuffer stringBuffer = new StringBuffer();
                    creditsLines[4] = stringBuffer.append(creditsLines[4]).append(appVersion).toString();
                } else {
                    creditsLines = splitLines(wrapText(text, 192));
                }
            }

            for (int j = 0; j < creditsLines.length; ++j) {
                // Lines are 15 px apart and the increment comes first, so the first line sits at
                // scrollY + 15. Only lines from y 64 to 15 + scrollHeight are drawn, which is 107
                // with the default 92.
                lineY += 15;

                if (lineY >= 64) {
                    if (lineY > 44 + scrollHeight - 29) {
                        break;
                    }

                    // A leading '-' is stripped, and the line gets different position and
                    // alignment arguments.
                    if (creditsLines[j].indexOf('-') == 0) {
                        drawText(graphics, creditsLines[j].substring(1, creditsLines[j].length()),
                                screenId == 121 ? 6 : 110, lineY, 0, screenId == 121 ? 0 : 1, 1);
                    } else {
                        drawText(graphics, creditsLines[j], 110, lineY, 0, 1, 0);
                    }
                }
            }

            drawnLines = creditsLines.length;
        } else {
            drawnLines = drawList(text, scrollY);
        }

        // Screen 121 does not move scrollY here; it only resets once scrollY passes 44 +
        // scrollHeight.
        if (screenId == 121) {
            if (scrollY > 44 + scrollHeight) {
                scrollY = 44 - 15 * drawnLines;
            }
        } else {
            scrollY -= scrollSpeed;
        }

        // Once the last line rises above y 29, the text restarts at 44 + scrollHeight, 136 by
        // default. With 10 lines this happens when scrollY drops below -121.
        if (scrollY + 15 * drawnLines < 29) {
            scrollY = 44 + scrollHeight;
        }
    }
}

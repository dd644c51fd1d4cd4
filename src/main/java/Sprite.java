import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: rectangles (modules) cut from one palette-indexed image, frames made of
 * modules, and animations made of frames. A sheet may carry several palettes of the same size,
 * and palette picks the one that is drawn. The statics hold the ten banks, the kit palettes and
 * a shared image cache.
 *
 * Data layout read by loadData, numbers little-endian:
 * <pre>
 *   u16 image width, u16 image height
 *   u8 palette count, u8 colours per palette, then every colour as u16: 0 is transparent,
 *      anything else is opaque with 0xRGB in its low 12 bits
 *   u16 module count, then per module u16 x, u16 y, u16 width, u16 height
 *   u16 frame count, then per frame u8 part count and four bytes per part: module (low 8 bits),
 *      s8 dx, s8 dy, flags (bit 0 flips x, bit 1 flips y, bits 6 and 7 are module bits 8 and 9)
 *   u16 animation count, then per animation u8 step count and five bytes per step: u16 frame,
 *      s8 dx, s8 dy, u8 flags
 *   the pixels as runs of u16 length and u8 colour index, until width * height are given
 * </pre>
 */
public class Sprite {

    // Flag bits of frame parts, animation steps and draw calls
    private static final int FLIP_X = 1;
    private static final int FLIP_Y = 2;

    // Graphics transform for each pair of flip bits: none, mirror, mirror + rot180, rot180
    private static final int[] TRANSFORMS = {0, 2, 1, 3};

    // Cache lists: composed frames kept until cleared, composed frames reused in turn, and the
    // module images made by prepare
    private static final int KEPT = 0;
    private static final int FRAMES = 1;
    private static final int MODULES = 2;

    // The ten banks named by strings 442 to 451
    static Sprite[] sprites;

    // Kit palettes of bank 0, 32 colours each as 0xRGB (0 is transparent)
    static short[] colorTable;

    // Stands for all sprites: while shared.cached is false no frame is composed into the cache
    static final Sprite shared = new Sprite();

    // Images of each cache list, the count in use and the count each list may hold
    static Image[][] images = new Image[3][];
    static int[] cacheFlags = new int[3];
    static int[] cacheSizes = new int[3];

    // Entry of the FRAMES list that the next composed frame takes
    static int cacheCursor;

    // Sprite, frame and palette of every cache entry
    private static Sprite[][] owners = new Sprite[3][];
    private static int[][] keys = new int[3][];

    // No frame is composed before buildTime; each one composed moves it buildDelay ms on
    private static int buildDelay;
    private static long buildTime;

    // Bank index in sprites, -1 for a sprite outside that table
    int id = -1;

    // Palette used when drawing
    int palette;

    // Below 0 drawn frames are kept in the cache, above 0 they share the reused list, at 0 each
    // draw goes part by part
    int cacheMode;

    // True while this sprite's module images are in the MODULES list
    boolean cached;

    // Length of the data read from name, -1 when it has to be read again
    int textPosition = -1;

    // Resource the data was read from
    private String name;

    // Where prepare put the module images: images[MODULES][baseIndex + setIndex * setSize + m]
    int baseIndex;
    int setIndex;
    int setSize;

    // Indexed image and its palettes, one image per palette once drawn
    private int width;
    private int height;
    private byte[] pixels;
    private short[] colors;
    private int colorCount;
    private int paletteCount;
    private Image[] sheets;

    // Module rectangles within the image
    private short[] moduleX;
    private short[] moduleY;
    short[] imageWidths;
    private short[] imageHeights;

    // Frame parts, four bytes each, and the first part of every frame (one entry more than
    // frames, so frame f has the parts glyphFrames[f] up to glyphFrames[f + 1]); glyph n of a
    // font is frame n
    byte[] frameData;
    short[] glyphFrames;

    // Bounding box of every frame around its origin; sizes read as 0 to 255 with & 0xFF
    private short[] frameLeft;
    private short[] frameTop;
    byte[] frameWidths;
    byte[] frameHeights;

    // First step of every animation (one entry more than animations) and the steps
    private short[] animStarts;
    private short[] stepFrames;
    private byte[] stepX;
    private byte[] stepY;
    private byte[] stepFlags;

    /**
     * Reads the sprite from a resource. A missing or broken resource leaves the sprite empty, and
     * an empty sprite draws nothing.
     */
    void load(String name) {
        release();
        this.name = name;
        try {
            InputStream in = name.getClass().getResourceAsStream(name);
            byte[] data = new byte[1024];
            int length = 0;
            int read;
            try {
                while ((read = in.read(data, length, data.length - length)) > 0) {
                    length += read;
                    if (length == data.length) {
                        byte[] larger = new byte[length << 1];
                        System.arraycopy(data, 0, larger, 0, length);
                        data = larger;
                    }
                }
            } finally {
                in.close();
            }
            loadData(data, 0);
            textPosition = length;
        } catch (Exception e) {
            release();
        }
    }

    /** Reads the sprite from data, starting at offset. */
    void loadData(byte[] data, int offset) {
        reset();
        int pos = offset;
        width = u16(data, pos);
        height = u16(data, pos + 2);
        paletteCount = data[pos + 4] & 0xFF;
        colorCount = data[pos + 5] & 0xFF;
        pos += 6;
        colors = new short[paletteCount * colorCount];
        for (int i = 0; i < colors.length; i++, pos += 2) {
            colors[i] = (short) u16(data, pos);
        }

        int modules = u16(data, pos);
        pos += 2;
        moduleX = new short[modules];
        moduleY = new short[modules];
        imageWidths = new short[modules];
        imageHeights = new short[modules];
        for (int m = 0; m < modules; m++, pos += 8) {
            moduleX[m] = (short) u16(data, pos);
            moduleY[m] = (short) u16(data, pos + 2);
            imageWidths[m] = (short) u16(data, pos + 4);
            imageHeights[m] = (short) u16(data, pos + 6);
        }

        // Parts are counted first so frameData can be cut to size
        int frames = u16(data, pos);
        pos += 2;
        glyphFrames = new short[frames + 1];
        int scan = pos;
        for (int f = 0; f < frames; f++) {
            int parts = data[scan] & 0xFF;
            glyphFrames[f + 1] = (short) (glyphFrames[f] + parts);
            scan += 1 + (parts << 2);
        }
        frameData = new byte[glyphFrames[frames] << 2];
        frameLeft = new short[frames];
        frameTop = new short[frames];
        frameWidths = new byte[frames];
        frameHeights = new byte[frames];
        for (int f = 0; f < frames; f++) {
            int parts = data[pos++] & 0xFF;
            System.arraycopy(data, pos, frameData, glyphFrames[f] << 2, parts << 2);
            pos += parts << 2;
            measureFrame(f);
        }

        int anims = u16(data, pos);
        pos += 2;
        animStarts = new short[anims + 1];
        scan = pos;
        for (int a = 0; a < anims; a++) {
            int steps = data[scan] & 0xFF;
            animStarts[a + 1] = (short) (animStarts[a] + steps);
            scan += 1 + steps * 5;
        }
        int steps = animStarts[anims];
        stepFrames = new short[steps];
        stepX = new byte[steps];
        stepY = new byte[steps];
        stepFlags = new byte[steps];
        for (int a = 0; a < anims; a++) {
            pos++;
            for (int s = animStarts[a]; s < animStarts[a + 1]; s++, pos += 5) {
                stepFrames[s] = (short) u16(data, pos);
                stepX[s] = data[pos + 2];
                stepY[s] = data[pos + 3];
                stepFlags[s] = data[pos + 4];
            }
        }

        pixels = new byte[width * height];
        for (int p = 0; p < pixels.length; pos += 3) {
            int run = u16(data, pos);
            byte index = data[pos + 2];
            for (int end = Math.min(p + run, pixels.length); p < end; p++) {
                pixels[p] = index;
            }
        }

        // Bank 0 holds the players, whose palettes are the team kits
        if (id == 0) {
            colorTable = colors;
        }
    }

    /**
     * Keeps the sprite read from name: it is read again when it holds nothing, holds another
     * resource, or textPosition was set to -1.
     */
    void setText(String name) {
        if (textPosition < 0 || pixels == null || !name.equals(this.name)) {
            load(name);
        }
    }

    /** Drops the images built from the data; the next draws build them again. */
    void reset() {
        sheets = null;
        dropEntries();
        cached = false;
    }

    /** Drops the data and every image of this sprite; it draws nothing until loaded again. */
    void release() {
        reset();
        pixels = null;
        colors = null;
        moduleX = moduleY = imageWidths = imageHeights = null;
        frameData = null;
        glyphFrames = null;
        frameLeft = frameTop = null;
        frameWidths = frameHeights = null;
        animStarts = null;
        stepFrames = null;
        stepX = stepY = stepFlags = null;
        textPosition = -1;
    }

    /**
     * Puts an image of every module in every palette into the MODULES list, so drawTile and the
     * pitch drawer can blit them whole. setIndex is the palette drawn now.
     */
    void prepare() {
        if (pixels == null) {
            return;
        }
        setIndex = paletteOf(palette);
        if (cached) {
            return;
        }
        int modules = imageWidths.length;
        int count = modules * paletteCount;
        int start = cacheFlags[MODULES];
        ensureRoom(MODULES, start + count);
        for (int p = 0; p < paletteCount; p++) {
            int[] argb = paletteArgb(p);
            for (int m = 0; m < modules; m++) {
                int entry = start + p * modules + m;
                images[MODULES][entry] = compose(argb, moduleX[m], moduleY[m], imageWidths[m],
                        imageHeights[m]);
                owners[MODULES][entry] = this;
            }
        }
        cacheFlags[MODULES] = start + count;
        baseIndex = start;
        setSize = modules;
        cached = true;
    }

    /** Draws frame with its origin at (x, y) in the current palette; flags flip it. */
    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        paintFrame(g, frame, x, y, flags, palette);
    }

    /**
     * Draws frame so that its point (hx, hy) lands on (x, y); flags flip the frame about that
     * point.
     */
    void drawFrame(Graphics g, int frame, int x, int y, int flags, int hx, int hy) {
        paintFrame(g, frame, x - ((flags & FLIP_X) != 0 ? -hx : hx),
                y - ((flags & FLIP_Y) != 0 ? -hy : hy), flags, palette);
    }

    /** Draws frame with its origin at (x, y), flipped as asked, in the given palette. */
    void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int palette) {
        paintFrame(g, frame, x, y, (flipX ? FLIP_X : 0) | (flipY ? FLIP_Y : 0), palette);
    }

    /** Draws step of anim at (x, y); a step past the end wraps round. */
    void drawAnimation(Graphics g, int anim, int step, int x, int y) {
        drawAnimation(g, anim, step, x, y, 0, 0);
    }

    /** Draws step of anim so that its point (hx, hy) lands on (x, y). */
    void drawAnimation(Graphics g, int anim, int step, int x, int y, int hx, int hy) {
        if (animStarts == null || animLength(anim) == 0) {
            return;
        }
        int s = animStarts[anim] + step % animLength(anim);
        paintFrame(g, stepFrames[s], x - hx + stepX[s], y - hy + stepY[s], stepFlags[s] & 3,
                palette);
    }

    /**
     * Sets the kit that a side's footballers are drawn in (side 2 is the referee): the shirt
     * colour picks the palette that drawPlayer uses for that side.
     */
    static void configure(int side, int colours, int shirt, int shorts, int socks, boolean striped, int trim) {
        Actor.kitColors[side] = (byte) (shirt % colours);
    }

    /**
     * Draws a footballer frame in his side's kit: kitColors[side] is the palette, and a null or
     * negative entry keeps the sprite's own palette.
     */
    void drawPlayer(Graphics g, int x, int y, boolean flipped, int frame, byte[] kitColors, int side) {
        int kit = palette;
        if (kitColors != null && kitColors[side] >= 0) {
            kit = kitColors[side];
        }
        paintFrame(g, frame, x, y, flipped ? FLIP_X : 0, kit);
    }

    /** Draws one module with its top left corner at (x, y); flags flip it. */
    void drawTile(Graphics g, int module, int x, int y, int flags) {
        if (pixels == null) {
            return;
        }
        int w = imageWidths[module];
        int h = imageHeights[module];
        int p = paletteOf(palette);
        if (w == 0 || h == 0) {
            return;
        }
        if (cached) {
            Image image = images[MODULES][baseIndex + p * setSize + module];
            g.drawRegion(image, 0, 0, w, h, TRANSFORMS[flags & 3], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sheet(p), moduleX[module], moduleY[module], w, h, TRANSFORMS[flags & 3], x, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Number of steps of anim. */
    int animLength(int anim) {
        return animStarts[anim + 1] - animStarts[anim];
    }

    /** Frame shown at step of anim. */
    int stepFrame(int anim, int step) {
        return stepFrames[animStarts[anim] + step];
    }

    /** Fills a rectangle; a negative width or height extends it left or up from (x, y). */
    static void fillRect(Graphics g, int x, int y, int width, int height) {
        paintRect(g, x, y, width, height, true);
    }

    /** Outlines a rectangle; a negative width or height extends it left or up from (x, y). */
    static void drawRect(Graphics g, int x, int y, int width, int height) {
        paintRect(g, x, y, width, height, false);
    }

    /**
     * Empties every cache list. While shared.cached is on, the KEPT and FRAMES lists then hold up
     * to size images each; while it is off they are dropped, leaving their memory free.
     */
    static void rebuildCache(int size) {
        clearCache();
        for (int list = KEPT; list <= FRAMES; list++) {
            if (shared.cached) {
                images[list] = new Image[size];
                owners[list] = new Sprite[size];
                keys[list] = new int[size];
                cacheSizes[list] = size;
            } else {
                images[list] = null;
                owners[list] = null;
                keys[list] = null;
                cacheSizes[list] = 0;
            }
        }
    }

    /** Drops up to count composed frames from the FRAMES list, oldest first. */
    static void releaseCache(int count) {
        Image[] list = images[FRAMES];
        if (list == null) {
            return;
        }
        for (int i = 0, entry = cacheCursor; i < count && i < list.length; i++) {
            if (list[entry] != null) {
                list[entry] = null;
                owners[FRAMES][entry] = null;
                cacheFlags[FRAMES]--;
            }
            entry = (entry + 1) % list.length;
        }
    }

    /** Empties every cache list and marks every prepared sprite as not prepared. */
    static void clearCache() {
        for (int list = KEPT; list <= MODULES; list++) {
            dropList(list);
        }
    }

    /**
     * Composes no frame into the cache in the next ms milliseconds, then at most one every ms
     * milliseconds, so the cache refills without stalling the frames after a menu.
     */
    static void setDelay(int ms) {
        buildDelay = ms;
        buildTime = System.currentTimeMillis() + ms;
    }

    // Fills or outlines a rectangle whose negative width or height is turned into a positive one
    // starting that far left or up
    private static void paintRect(Graphics g, int x, int y, int width, int height, boolean fill) {
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }
        if (fill) {
            g.fillRect(x, y, width, height);
        } else {
            g.drawRect(x, y, width, height);
        }
    }

    private void paintFrame(Graphics g, int frame, int x, int y, int flags, int pal) {
        if (pixels == null) {
            return;
        }
        int p = paletteOf(pal);
        if (cacheMode != 0 && shared.cached && drawComposed(g, frame, x, y, flags, p)) {
            return;
        }
        Image sheet = sheet(p);
        for (int part = glyphFrames[frame]; part < glyphFrames[frame + 1]; part++) {
            int o = part << 2;
            int m = (frameData[o] & 0xFF) | ((frameData[o + 3] & 0xC0) << 2);
            int w = imageWidths[m];
            int h = imageHeights[m];
            if (w == 0 || h == 0) {
                continue;
            }
            int px = (flags & FLIP_X) != 0 ? x - frameData[o + 1] - w : x + frameData[o + 1];
            int py = (flags & FLIP_Y) != 0 ? y - frameData[o + 2] - h : y + frameData[o + 2];
            g.drawRegion(sheet, moduleX[m], moduleY[m], w, h, TRANSFORMS[(frameData[o + 3] ^ flags) & 3],
                    px, py, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws the frame from its composed image, composing it first when the cache allows; false
    // when the frame has to be drawn part by part
    private boolean drawComposed(Graphics g, int frame, int x, int y, int flags, int p) {
        int list = cacheMode < 0 ? KEPT : FRAMES;
        int room = images[list] == null ? 0 : Math.min(cacheSizes[list], images[list].length);
        int w = frameWidths[frame] & 0xFF;
        int h = frameHeights[frame] & 0xFF;
        if (room == 0 || w == 0 || h == 0) {
            return false;
        }
        int key = (frame << 8) | p;
        Image image = null;
        for (int i = 0; i < room && image == null; i++) {
            if (owners[list][i] == this && keys[list][i] == key) {
                image = images[list][i];
            }
        }
        if (image == null) {
            long now = System.currentTimeMillis();
            int entry = list == FRAMES ? cacheCursor % room : 0;
            while (list == KEPT && entry < room && images[KEPT][entry] != null) {
                entry++;
            }
            if (now < buildTime || entry >= room) {
                return false;
            }
            try {
                image = composeFrame(frame, p);
            } catch (OutOfMemoryError e) {
                // The list is emptied and from now on holds no more than it did
                int held = cacheFlags[list];
                dropList(list);
                cacheSizes[list] = held;
                return false;
            }
            buildTime = now + buildDelay;
            if (images[list][entry] == null) {
                cacheFlags[list]++;
            }
            images[list][entry] = image;
            owners[list][entry] = this;
            keys[list][entry] = key;
            if (list == FRAMES) {
                cacheCursor = (entry + 1) % room;
            }
        }
        int px = (flags & FLIP_X) != 0 ? x - frameLeft[frame] - w : x + frameLeft[frame];
        int py = (flags & FLIP_Y) != 0 ? y - frameTop[frame] - h : y + frameTop[frame];
        g.drawRegion(image, 0, 0, w, h, TRANSFORMS[flags & 3], px, py, Graphics.TOP | Graphics.LEFT);
        return true;
    }

    // One image of the frame's bounding box with its parts laid in
    private Image composeFrame(int frame, int p) {
        int[] argb = paletteArgb(p);
        int w = frameWidths[frame] & 0xFF;
        int h = frameHeights[frame] & 0xFF;
        int[] out = new int[w * h];
        for (int part = glyphFrames[frame]; part < glyphFrames[frame + 1]; part++) {
            int o = part << 2;
            int m = (frameData[o] & 0xFF) | ((frameData[o + 3] & 0xC0) << 2);
            int mw = imageWidths[m];
            int mh = imageHeights[m];
            int left = frameData[o + 1] - frameLeft[frame];
            int top = frameData[o + 2] - frameTop[frame];
            boolean flipX = (frameData[o + 3] & FLIP_X) != 0;
            boolean flipY = (frameData[o + 3] & FLIP_Y) != 0;
            for (int j = 0; j < mh; j++) {
                int row = (moduleY[m] + (flipY ? mh - 1 - j : j)) * width + moduleX[m];
                for (int i = 0; i < mw; i++) {
                    int color = argb[pixels[row + (flipX ? mw - 1 - i : i)] & 0xFF];
                    if (color != 0) {
                        out[(top + j) * w + left + i] = color;
                    }
                }
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }

    // One image of a rectangle of the sheet in the given colours
    private Image compose(int[] argb, int x, int y, int w, int h) {
        int[] out = new int[Math.max(w * h, 1)];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                out[j * w + i] = argb[pixels[(y + j) * width + x + i] & 0xFF];
            }
        }
        return Image.createRGBImage(out, Math.max(w, 1), Math.max(h, 1), true);
    }

    // The whole sheet in palette p, built when first needed
    private Image sheet(int p) {
        if (sheets == null) {
            sheets = new Image[paletteCount];
        }
        if (sheets[p] == null) {
            sheets[p] = compose(paletteArgb(p), 0, 0, width, height);
        }
        return sheets[p];
    }

    // The colours of palette p as ARGB, 256 entries so any pixel byte indexes it
    private int[] paletteArgb(int p) {
        int[] argb = new int[256];
        for (int c = 0; c < colorCount; c++) {
            argb[c] = GameCanvas.expandColor(colors[p * colorCount + c]);
        }
        return argb;
    }

    // A palette the sprite lacks draws as palette 0
    private int paletteOf(int p) {
        return p >= 0 && p < paletteCount ? p : 0;
    }

    // Bounding box of frame f from its parts; an empty frame is 0 by 0 at its origin
    private void measureFrame(int f) {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int part = glyphFrames[f]; part < glyphFrames[f + 1]; part++) {
            int o = part << 2;
            int m = (frameData[o] & 0xFF) | ((frameData[o + 3] & 0xC0) << 2);
            left = Math.min(left, frameData[o + 1]);
            top = Math.min(top, frameData[o + 2]);
            right = Math.max(right, frameData[o + 1] + imageWidths[m]);
            bottom = Math.max(bottom, frameData[o + 2] + imageHeights[m]);
        }
        if (left == Integer.MAX_VALUE) {
            left = top = right = bottom = 0;
        }
        frameLeft[f] = (short) left;
        frameTop[f] = (short) top;
        frameWidths[f] = (byte) (right - left);
        frameHeights[f] = (byte) (bottom - top);
    }

    // Takes this sprite's images out of every cache list
    private void dropEntries() {
        for (int list = KEPT; list <= MODULES; list++) {
            if (images[list] == null) {
                continue;
            }
            for (int i = 0; i < images[list].length; i++) {
                if (owners[list][i] == this) {
                    owners[list][i] = null;
                    images[list][i] = null;
                    if (list != MODULES) {
                        cacheFlags[list]--;
                    }
                }
            }
        }
    }

    // Empties one list
    private static void dropList(int list) {
        if (images[list] != null) {
            for (int i = 0; i < images[list].length; i++) {
                if (owners[list][i] != null) {
                    if (list == MODULES) {
                        owners[list][i].cached = false;
                    }
                    owners[list][i] = null;
                }
                images[list][i] = null;
            }
        }
        cacheFlags[list] = 0;
        if (list == FRAMES) {
            cacheCursor = 0;
        }
    }

    // Grows a list so it holds at least size entries
    private static void ensureRoom(int list, int size) {
        if (images[list] != null && images[list].length >= size) {
            return;
        }
        Image[] grownImages = new Image[size];
        Sprite[] grownOwners = new Sprite[size];
        int[] grownKeys = new int[size];
        if (images[list] != null) {
            System.arraycopy(images[list], 0, grownImages, 0, images[list].length);
            System.arraycopy(owners[list], 0, grownOwners, 0, images[list].length);
            System.arraycopy(keys[list], 0, grownKeys, 0, images[list].length);
        }
        images[list] = grownImages;
        owners[list] = grownOwners;
        keys[list] = grownKeys;
        cacheSizes[list] = size;
    }

    private static int u16(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
    }
}

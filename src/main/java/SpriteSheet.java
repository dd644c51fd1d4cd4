import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet as the 320x240 screens draw it: modules, frames and animation steps of one
 * Sprite, reached by the names those screens call them by.
 */
class SpriteSheet {

    /** The sheet's art. */
    final Sprite sprite = new Sprite();

    /** The width and height of every frame of the sheet, as loaded (sizes 0 to 255, read with & 0xFF). */
    byte[] frameWidths, frameHeights;

    /** Reads the sheet from the resource name. */
    void load(String name) {
        sprite.load(name);
        frameWidths = sprite.frameWidths;
        frameHeights = sprite.frameHeights;
        widths = sizes(frameWidths);
        heights = sizes(frameHeights);
    }

    /** Frees the sheet's art; it draws nothing until loaded again. */
    void dispose() {
        sprite.release();
    }

    /**
     * Draws the frame of step of anim at (x, y) in the given palette; flags bit 0 flips it left to
     * right, bit 1 top to bottom; a step past the end wraps round.
     */
    void drawFrame(Graphics g, int anim, int step, int x, int y, int flags, int palette) {
        int frame = sprite.stepFrame(anim, step % frameCount(anim));
        sprite.drawFrame(g, x, y, (flags & 1) != 0, (flags & 2) != 0, frame, palette);
    }

    /** Draws frame with its origin at (x, y); flags flip it. */
    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        sprite.drawFrame(g, frame, x, y, flags);
    }

    /** drawFrame of an animation step, for the bars placed by their corner. */
    void drawFrameAt(Graphics g, int anim, int step, int x, int y, int flags, int palette) {
        drawFrame(g, anim, step, x, y, flags, palette);
    }

    /** drawFrame of an animation step, as the match intro and its dialog draw their art. */
    void drawAnimFrame(Graphics g, int anim, int step, int x, int y, int flags, int palette) {
        drawFrame(g, anim, step, x, y, flags, palette);
    }

    /** drawFrame of an animation step of the menu art. */
    void drawRegion(Graphics g, int anim, int step, int x, int y, int flags, int palette) {
        drawFrame(g, anim, step, x, y, flags, palette);
    }

    /** Draws one module so that its point (hx, hy) lands on (x, y); flags flip it. */
    void drawModule(Graphics g, int module, int x, int y, int flags, int hx, int hy) {
        sprite.drawTile(g, module, x - hx, y - hy, flags);
    }

    /** drawModule under the name the squad list calls it by. */
    void paintFrame(Graphics g, int module, int x, int y, int flags, int hx, int hy) {
        drawModule(g, module, x, y, flags, hx, hy);
    }

    /** Draws frame with its origin at (x, y), flipped as asked, in the given palette. */
    void drawAnimation(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int palette) {
        sprite.drawFrame(g, x, y, flipX, flipY, frame, palette);
    }

    /** Draws the face frame with its origin at (x, y); flags flip it. */
    void drawPortrait(Graphics g, int face, int x, int y, int flags) {
        drawFrame(g, face, x, y, flags);
    }

    /** Draws the icon frame with its origin at (x, y); flags flip it. */
    void drawIcon(Graphics g, int icon, int x, int y, int flags) {
        drawFrame(g, icon, x, y, flags);
    }

    /** Draws the frame of a panel slot with its origin at (x, y); flags flip it. */
    void drawSlot(Graphics g, int frame, int x, int y, int flags) {
        drawFrame(g, frame, x, y, flags);
    }

    /** The number of steps of anim. */
    int frameCount(int anim) {
        return sprite.animLength(anim);
    }

    /** The number of steps of anim. */
    int getFrameCount(int anim) {
        return frameCount(anim);
    }

    /** drawFrame of an animation step, as the tables draw their backdrop. */
    void draw(Graphics g, int anim, int step, int x, int y, int flags, int palette) {
        drawFrame(g, anim, step, x, y, flags, palette);
    }

    /** drawModule under the name the squad screens call it by. */
    void drawSprite(Graphics g, int module, int x, int y, int flags, int hx, int hy) {
        drawModule(g, module, x, y, flags, hx, hy);
    }

    /** drawAnimation under the name the squad list calls it by. */
    void paint(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int palette) {
        drawAnimation(g, x, y, flipX, flipY, frame, palette);
    }

    // DealEngine

    /** The width and height of every frame of the sheet, as loaded, read as 0 to 255. */
    int[] widths, heights;

    /** The sizes read as 0 to 255; none when the sheet holds none. */
    private static int[] sizes(byte[] packed) {
        if (packed == null) {
            return null;
        }
        int[] sizes = new int[packed.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = packed[i] & 0xFF;
        }
        return sizes;
    }

    /** Draws the map tile (a module) with its top left corner at (x, y); flags turn it. */
    void drawTile(Graphics g, int tile, int x, int y, int flags) {
        sprite.drawTile(g, tile, x, y, flags);
    }

    /** drawTile kept within the w by h cell at (x, y): what lies outside the cell is not drawn. */
    void drawTileRegion(Graphics g, int tile, int x, int y, int w, int h, int flags) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        sprite.drawTile(g, tile, x, y, flags);
        g.setClip(cx, cy, cw, ch);
    }

    /** drawModule under the name the deal screens call it by. */
    void paint(Graphics g, int module, int x, int y, int flags, int hx, int hy) {
        drawModule(g, module, x, y, flags, hx, hy);
    }

    /** Draws frame with its origin at (x, y); flags flip it. */
    void paint(Graphics g, int frame, int x, int y, int flags) {
        drawFrame(g, frame, x, y, flags);
    }

    /** Draws the frame of step of anim so that its point (hx, hy) lands on (x, y); flags flip it. */
    void paint(Graphics g, int anim, int step, int x, int y, int flags, int hx, int hy) {
        drawFrame(g, anim, step, x - hx, y - hy, flags, 0);
    }

    /** paint of an animation step, as the pitch's markers are drawn. */
    void drawAnimated(Graphics g, int anim, int step, int x, int y, int flags, int hx, int hy) {
        paint(g, anim, step, x, y, flags, hx, hy);
    }

    /** Draws the effect's frame so that its point (hx, hy) lands on (x, y); flags flip it. */
    void drawEffect(Graphics g, int effect, int x, int y, int flags, int hx, int hy) {
        drawFrame(g, effect, x - hx, y - hy, flags);
    }

}

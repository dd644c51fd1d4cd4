import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

public final class DealEngine {

    // Each entry holds ARGB pixels followed by width, height and a flag; the even entries stay empty.
    static void loadTileImages() {
        int[][] layers = new int[8][];

        layers[0] = new int[3];
        layers[0][0] = 0;
        layers[0][1] = 0;
        layers[0][2] = 1;
        // Pixels fill the array from offset 0 with stride 21, and the three trailing ints follow
        // at 21 * 14.
        layers[1] = new int[21 * 14 + 3];
        layers[1][21 * 14 + 0] = 21;
        layers[1][21 * 14 + 1] = 14;
        layers[1][21 * 14 + 2] = 1;
        GameState.tileAtlas.getRGB(layers[1], 0, 21, 0, 0, 21, 14);
        layers[1] = ScreenRenderer.scaleImage(layers[1], 30);

        layers[2] = new int[3];
        layers[2][0] = 0;
        layers[2][1] = 0;
        layers[2][2] = 1;
        if (GameState.tileAtlasA == null) {
            layers[3] = new int[21 * 14 + 3];
            layers[3][21 * 14 + 0] = 21;
            layers[3][21 * 14 + 1] = 14;
            layers[3][21 * 14 + 2] = 1;
            GameState.tileAtlas.getRGB(layers[3], 0, 21, 0, 0, 21, 14);
            layers[3] = ScreenRenderer.scaleImage(layers[3], 30);
        } else {
            // The alternative atlas is read directly at 30 by 20 and is not passed to scaleImage.
            layers[3] = new int[30 * 20 + 3];
            layers[3][30 * 20 + 0] = 30;
            layers[3][30 * 20 + 1] = 20;
            layers[3][30 * 20 + 2] = 1;
            GameState.tileAtlasA.getRGB(layers[3], 0, 30, 0, 0, 30, 20);
        }

        layers[4] = new int[3];
        layers[4][0] = 0;
        layers[4][1] = 0;
        layers[4][2] = 1;
        layers[5] = new int[21 * 14 + 3];
        layers[5][21 * 14 + 0] = 21;
        layers[5][21 * 14 + 1] = 14;
        layers[5][21 * 14 + 2] = 1;
        // Reads the second 21 by 14 band of the atlas, starting at y 14.
        GameState.tileAtlas.getRGB(layers[5], 0, 21, 0, 14, 21, 14);
        layers[5] = ScreenRenderer.scaleImage(layers[5], 30);

        layers[6] = new int[3];
        layers[6][0] = 0;
        layers[6][1] = 0;
        layers[6][2] = 1;
        if (GameState.tileAtlasB == null) {
            layers[7] = new int[21 * 14 + 3];
            layers[7][21 * 14 + 0] = 21;
            layers[7][21 * 14 + 1] = 14;
            layers[7][21 * 14 + 2] = 1;
            GameState.tileAtlas.getRGB(layers[7], 0, 21, 0, 14, 21, 14);
            layers[7] = ScreenRenderer.scaleImage(layers[7], 30);
        } else {
            layers[7] = new int[30 * 20 + 3];
            layers[7][30 * 20 + 0] = 30;
            layers[7][30 * 20 + 1] = 20;
            layers[7][30 * 20 + 2] = 1;
            GameState.tileAtlasB.getRGB(layers[7], 0, 30, 0, 0, 30, 20);
        }

        buildTileImages(layers);
        GameState.setMode(0, 2);
    }

    // Turns the pixel layers into palette indices and builds three tile images per palette colour.
    private static void buildTileImages(int[][] layers) {
        int[] palette = new int[64];
        int colorCount = 0;

        for (int layer = 0; layer < 8; layer++) {
            if (layers[layer] != null) {
                readMapSize(layers[layer]);
                GameState.tileIndexLayers[layer] = new byte[GameState.mapWidth * GameState.mapHeight + 3];
                GameState.tileIndexLayers[layer][GameState.mapWidth * GameState.mapHeight + 0] = (byte) GameState.mapWidth;
                GameState.tileIndexLayers[layer][GameState.mapWidth * GameState.mapHeight + 1] = (byte) GameState.mapHeight;
                // Width and height are stored as bytes, so they must stay below 128. The last int
                // of the pixel layer is copied as the flag.
                GameState.tileIndexLayers[layer][GameState.mapWidth * GameState.mapHeight + 2] = (byte) layers[layer][layers[layer].length - 1];
                for (int row = 0; row < GameState.mapHeight; row++) {
                    for (int col = 0; col < GameState.mapWidth; col++) {
                        int argb;
                        // Any non-zero alpha counts as a tile, and fully transparent pixels become
                        // -1. The palette is shared across layers, so one colour has the same
                        // index in every layer.
                        if (((argb = layers[layer][col + row * GameState.mapWidth]) & 0xff000000) != 0) {
                            if (colorCount == 0) {
                                palette[colorCount] = argb;
                                GameState.tileIndexLayers[layer][col + row * GameState.mapWidth] = (byte) colorCount;
                                colorCount++;
                            } else {
                                int index;
                                for (index = 0; index < colorCount && palette[index] != argb; index++) {
                                }
                                // Once 64 colours are in use, new colours are dropped and the cell
                                // keeps the 0 it was allocated with, so it shows palette colour 0.
                                if (index >= 64) {
                                    continue;
                                }
                                if (index >= colorCount) {
                                    palette[index] = argb;
                                    colorCount++;
                                }
                                GameState.tileIndexLayers[layer][col + row * GameState.mapWidth] = (byte) index;
                            }
                        } else {
                            GameState.tileIndexLayers[layer][col + row * GameState.mapWidth] = -1;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 64; i++) {
            GameState.paletteColors[i] = palette[i];
        }

        int[] shaded = new int[GameState.pixelIndices.length];
        GameState.tileImages = new Image[colorCount * 3];
        for (int c = 0; c < colorCount; c++) {
            applyPalette(shaded, palette[c]);
            // The strip is 35 by 5, so the map from loadMap must hold at least 175 indices. It
            // must be loaded before this runs, because shaded takes its length from pixelIndices.
            Image image = Image.createRGBImage(shaded, 35, 5, true);
            for (int variant = 0; variant < 3; variant++) {
                // Cuts three 11 by 5 tiles at x 0, 11 and 22. Image c * 3 + variant matches the
                // lookup in drawLayer.
                GameState.tileImages[c * 3 + variant] = Image.createImage(image, variant * 11, 0, 11, 5, 0);
            }
        }
    }

    static void fillLayers(byte[] tilesA, byte[] tilesB) {
        GameState.loadLayer(tilesA);
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 56; col++) {
                // The grid is always 56 by 25, and cells outside the map are set empty. tilesA and
                // tilesB are read with a stride of mapWidth.
                if (col < GameState.mapWidth && row < GameState.mapHeight) {
                    setTile(col, row, tilesA[col + row * GameState.mapWidth], GameState.layerA);
                    setTile(col, row, tilesB[col + row * GameState.mapWidth], GameState.layerB);
                } else {
                    setTile(col, row, -1, GameState.layerA);
                    setTile(col, row, -1, GameState.layerB);
                }
            }
        }
    }

    /**
     * The last three ints of a layer are width, height and the flag.
     */
    static void readMapSize(int[] pixels) {
        GameState.mapWidth = pixels[pixels.length - 3];
        GameState.mapHeight = pixels[pixels.length - 2];
    }

    private static void setTile(int col, int row, int tile, byte[] layer) {
        if (tile != -1) {
            tile = ScreenRenderer.randomRange(0, 2) << 8 | tile;
        }
        // Layers are 56 columns wide and row-major; -1 marks an empty cell and is stored
        // unchanged.
        layer[col + row * 56] = (byte) tile;
    }

    private static void drawLayer(int xOff, int yOff, int layerId, byte[] layer) {
        try {
            int dx;
            int dy;
            int dxHorz;
            int dyHorz;
            // Each layer has its own per-column and per-row step, so the grid can be skewed.
            if (layerId == 1) {
                dx = GameState.offsetX + GameState.offsetW;
                dy = GameState.offsetY + GameState.offsetH;
                dxHorz = GameState.stepColX;
                dyHorz = GameState.stepColY;
            } else if (layerId == 2) {
                dx = GameState.offsetX;
                dy = GameState.offsetY;
                dxHorz = GameState.stepRowX;
                dyHorz = GameState.stepRowY;
            } else {
                dx = GameState.offsetAltX;
                dy = GameState.offsetAltY;
                dxHorz = GameState.stepAltX;
                dyHorz = GameState.stepAltY;
            }
            int drawX = xOff;
            int drawY = yOff;
            int rowOffset = 0;
            for (int row = 0; row < 25; row++) {
                int x = drawX;
                int y = drawY;
                for (int col = 0; col < 56; col++) {
                    byte tile;
                    if ((tile = layer[col + rowOffset]) != -1) {
                        // Skips tiles left of the screen or with y + 24 at 240 or more. The break
                        // below ends the whole row, not just this tile.
                        if (x + 11 >= 0 && y + 24 < 240) {
                            if (x >= 320 || y + 5 < 24) {
                                break;
                            }
                            if (layerId == 1) {
                                // >> binds tighter than &, so this is tile & 0xff, which turns the
                                // signed byte into 0..255. Layer 1 draws flat rectangles in the
                                // palette colour instead of shaded images.
                                GameState.graphics.setColor(GameState.paletteColors[tile & 0xff >> 0]);
                                GameState.graphics.fillRect(x, y, 11, 5);
                            } else {
                                GameState.graphics.drawImage(GameState.tileImages[(tile & 0xff >> 0) * 3 + ((tile & 0xe00) >> 8)], x, y, 20);
                            }
                        }
                    }
                    x += dx;
                    y += dy;
                }

                drawX += dxHorz;
                drawY += dyHorz;
                rowOffset += 56;
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    // Reads a run-length encoded, palette-indexed image; the palette keeps only the green level of each colour.
    static void loadMap(String path) throws Exception {
        DataInputStream stream = new DataInputStream(ResourceLoader.openStream(path));
        // Header: 8 bytes skipped, little-endian width and height, then 10 more bytes skipped and
        // one byte ignored before the colour count.
        stream.skipBytes(8);
        int width = ScreenRenderer.readShortLE(stream);
        int height = ScreenRenderer.readShortLE(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount;
        int value = (colorCount = stream.readUnsignedByte()) - 1;
        int size = 1;
        int shift = 0;
        // Counts the bits an index needs: shift is the bit width of colorCount - 1 and size the
        // next power of two, e.g. 5 colours give value 4, shift 3, size 8, mask 7. colorCount must
        // be at least 1, since -1 >> 1 stays -1 and the loop would not end.
        for (; value != 0; shift++) {
            value >>= 1;
            size <<= 1;
        }

        int mask = size - 1;
        int[] brightness = new int[colorCount];
        int maxBrightness = 0;
        for (int i = 0; i < colorCount; i++) {
            int argb;
            int level;
            // Entries with alpha 0 are marked -1 and become transparent pixels; only opaque
            // entries can set the maximum.
            if (((argb = ScreenRenderer.readIntLE(stream)) & 0xff000000) == 0) {
                level = -1;
            } else {
                level = (argb & 0xff00) >> 8;
                if (maxBrightness < level) {
                    maxBrightness = level;
                }
            }
            brightness[i] = level;
        }

        GameState.paletteScale = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            if (brightness[i] == -1) {
                GameState.paletteScale[i] = -1;
            } else {
                // Scales each green level to 0..256 against the brightest, e.g. level 128 with
                // maximum 255 gives 128. If every opaque entry has green 0, maxBrightness stays 0
                // and this divides by zero.
                GameState.paletteScale[i] = (brightness[i] << 8) / maxBrightness;
            }
        }

        stream.skipBytes(4);
        int pos = 0;
        GameState.pixelIndices = new int[width * height];
        for (; pos < GameState.pixelIndices.length; ) {
            int packed;
            // Each byte packs a run in its high bits and a palette index in the low shift bits,
            // and the index is written run + 1 times. With shift 3, byte 43 gives run 5 and index
            // 3, so six pixels of index 3. Runs must end exactly at width * height, or pos runs
            // past the array.
            for (int run = (packed = stream.readUnsignedByte() & 0xff) >> shift; run-- >= 0; ) {
                GameState.pixelIndices[pos++] = packed & mask;
            }
        }

        stream.close();
    }

    private static void applyPalette(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int scale;
            // Every index in pixelIndices must be below colorCount. The mask can yield values up
            // to size - 1, which is larger when colorCount is not a power of two.
            if ((scale = GameState.paletteScale[GameState.pixelIndices[i]]) != -1) {
                // Red and blue are scaled in one multiply through the 0xff00ff mask and green in a
                // second. Scale never exceeds 256, so blue cannot carry into red. Example: colour
                // 0x00FF8040 at scale 128 gives 0xFF7F4020.
                pixels[i] = 0xff000000 | (color & 0xff00ff) * scale >> 8 & 0xff00ff | (color & 0xff00) * scale >> 8 & 0xff00;
            } else {
                pixels[i] = 0;
            }
        }
    }

    static void drawSprites() {
        GameState.activeCount = 0;
        initBuffer();
        Sprite.drawCount = 0;
        int savedX = 0;
        int savedY = 0;
        int i;
        for (i = 0; i < Sprite.spriteCount; i++) {
            Sprite sprite;
            // A sprite that fails any clause is left out of this frame only; nothing about it is
            // changed.
            if ((sprite = Sprite.sprites[i]).kind != 3
                    && (sprite != Sprite.modeMarker && sprite != Sprite.modeMarkerAlt || MatchState.screenId == 15)
                    && (MatchState.screenId != 7 || MatchState.selectedUnit == null
                    || MatchState.selectedUnit != Unit.controlledUnit || sprite != MatchState.selectedUnit || MatchState.selectedUnit.rosterIndex == 0
                    || MatchState.subState != 1 && MatchState.subState != 2)
                    && (sprite != Sprite.selectionCursor || MatchState.selectedUnit != null && MatchState.screenId == 7 && (MatchState.screenId != 7 || MatchState.subState == 1 || MatchState.subState == 2))
                    && (sprite != Sprite.highlightSprite || (MatchState.subState == 12 || MatchState.subState == 2) && (MatchState.subState != 2 || MatchState.screenId != 2 && MatchState.screenId != 1))
                    && (sprite.type != 18 || sprite == Sprite.specialSprites[Sprite.firstSpecialIndex] || sprite == Sprite.specialSprites[Sprite.secondSpecialIndex] || MatchState.screenId == 9 && GameState.percent == 100 || MatchState.screenId == 17 || MatchState.screenId == 19 || MatchState.subState == 1 || MatchState.subState == 2 || MatchState.subState == 12)
                    && (sprite.type != 19 || (MatchState.screenId == 15 || MatchState.screenId == 17 || MatchState.screenId == 1 || MatchState.screenId == 9 || (MatchState.subState == 2 || MatchState.subState == 12) && (MatchState.subState != 2 || MatchState.turnOwner != MatchState.options.side || MatchState.selectedUnit != null))
                    && (MatchState.screenId != 15 || GameState.slotStates[GameState.currentSlot] == 0))) {
                if (sprite.type == 21) {
                    if (sprite.state == 2 && sprite.active) {
                        sprite.setAnimation(0, true);
                    }
                    if (sprite.state == 3 && sprite.active) {
                        sprite.setAnimation(1, true);
                    }
                }
                sprite.updateScreenPos(GameState.viewX, GameState.viewY);
                if (sprite.visible && sprite.type == 27) {
                    GameState.activeCount++;
                }
                if (sprite.type == 21 && (Sprite.animMode == 2 || Sprite.animMode == 9)) {
                    if (sprite.visible && sprite.state == 1) {
                        sprite.setAnimation(3, true);
                        sprite.flagH = false;
                    } else if (sprite.visible && sprite.state == 0) {
                        sprite.setAnimation(2, true);
                        sprite.flagH = false;
                    }
                }
                if (sprite.visible || sprite.type == 2) {
                    if (sprite.kind == 2) {
                        sprite.paint(GameState.graphics, GameState.viewX, GameState.viewY);
                    } else {
                        if (sprite.type == 2) {
                            // The type 2 sprite is sorted at defaultX, defaultY instead of its
                            // real position, which is restored after the loop.
                            savedX = sprite.screenX;
                            savedY = sprite.screenY;
                            sprite.screenX = Sprite.defaultX;
                            sprite.screenY = Sprite.defaultY;
                            if (Unit.nudgeUp) {
                                sprite.screenY--;
                            }
                        }
                        // In phase 2, the highlight sprite and side 1 units other than roster
                        // index 0 are left out of the draw list.
                        if (GameState.phase == 2 && sprite.type == 0) {
                            Unit unit = (Unit) sprite;
                            if (sprite == Sprite.highlightSprite || unit.owner.side == 1 && unit.rosterIndex != 0) {
                                continue;
                            }
                        }
                        // Insert into the draw list, ordered by screen Y
                        int insertAt = 0;
                        // On screen 17, type 18 sprites start the search at the last entry, so
                        // they land at or after it whatever their Y.
                        if (MatchState.screenId == 17 && sprite.type == 18) {
                            insertAt = Sprite.drawCount - 1;
                        }
                        // Stops at the first entry whose Y is not smaller, so a sprite with the
                        // same Y as earlier ones goes in front of them in the list and is drawn
                        // before them.
                        for (; insertAt < Sprite.drawCount && Sprite.drawList[insertAt].screenY < sprite.screenY; insertAt++) {
                        }
                        for (int n = Sprite.drawCount; n > insertAt; n--) {
                            Sprite.drawList[n] = Sprite.drawList[n - 1];
                        }

                        Sprite.drawList[insertAt] = sprite;
                        Sprite.drawCount++;
                    }
                }
            }
        }
        // Puts the position saved for the type 2 sprite back onto Sprite.ball. If no type 2 sprite
        // reached that branch, the ball's screen position becomes 0, 0.
        Sprite.ball.screenX = savedX;
        Sprite.ball.screenY = savedY;
        int pivot = -1;
        GameState.sortCount = 0;
        // Records the last type 3 sprite as pivot, and the list positions of type 0 and 1 sprites
        // in list order.
        for (int n = 0; n < Sprite.drawCount; n++) {
            Sprite entry;
            if ((entry = Sprite.drawList[n]).type == 3) {
                pivot = n;
            } else if (entry.type == 0 || entry.type == 1) {
                GameState.sortBuffer[GameState.sortCount++] = n;
            }
        }
        // Sprites with worldY between minDepth and 0 are moved behind the type 3 sprite
        if (pivot != -1) {
            // Walks the collected indices from the back, so moving one entry never shifts the
            // lower indices still to be handled. Each moved sprite takes the pivot slot and the
            // pivot moves one place earlier.
            for (int n = GameState.sortCount - 1; n >= 0; n--) {
                if (GameState.sortBuffer[n] < pivot && Sprite.drawList[GameState.sortBuffer[n]].worldY < 0 && Sprite.drawList[GameState.sortBuffer[n]].worldY > GameState.minDepth) {
                    Sprite.swapTemp = Sprite.drawList[GameState.sortBuffer[n]];
                    for (int m = GameState.sortBuffer[n]; m < pivot; m++) {
                        Sprite.drawList[m] = Sprite.drawList[m + 1];
                    }

                    Sprite.drawList[pivot--] = Sprite.swapTemp;
                }
            }
        }
        if (Sprite.ball.worldX > 135168 || Sprite.ball.worldX < -135168) {
            int pivotIndex = -1;
            int ballIndex = -1;
            GameState.sortCount = 0;
            for (int n = 0; n < Sprite.drawCount; n++) {
                Sprite entry;
                if ((entry = Sprite.drawList[n]).type == 3) {
                    pivotIndex = n;
                } else if (entry.type == 2) {
                    ballIndex = n;
                } else if (entry.type == 0) {
                    GameState.sortBuffer[GameState.sortCount++] = n;
                }
            }
            if (pivotIndex != -1 && ballIndex != -1) {
                boolean moved = false;
                // shouldSwap decides the final order: true leaves the ball after the type 3 sprite
                // or moves it there, false leaves it before or moves it there.
                if (pivotIndex < ballIndex) {
                    if (Sprite.shouldSwap()) {
                    } else {
                        for (int n = ballIndex; n > pivotIndex; n--) {
                            Sprite.drawList[n] = Sprite.drawList[n - 1];
                        }

                        Sprite.drawList[pivotIndex] = Sprite.ball;
                        pivotIndex = ballIndex;
                        moved = true;
                    }
                } else if (Sprite.shouldSwap()) {
                    for (int n = ballIndex; n < pivotIndex; n++) {
                        Sprite.drawList[n] = Sprite.drawList[n + 1];
                    }

                    Sprite.drawList[pivotIndex] = Sprite.ball;
                }
                // The depth reorder is repeated only when the ball was moved in front of the type
                // 3 sprite; here only type 0 sprites take part.
                if (moved) {
                    for (int n = GameState.sortCount - 1; n >= 0; n--) {
                        if (GameState.sortBuffer[n] < pivotIndex && Sprite.drawList[GameState.sortBuffer[n]].worldY < 0 && Sprite.drawList[GameState.sortBuffer[n]].worldY > GameState.minDepth) {
                            Sprite.swapTemp = Sprite.drawList[GameState.sortBuffer[n]];
                            for (int m = GameState.sortBuffer[n]; m < pivotIndex; m++) {
                                Sprite.drawList[m] = Sprite.drawList[m + 1];
                            }

                            Sprite.drawList[pivotIndex--] = Sprite.swapTemp;
                        }
                    }
                }
            }
        }
        if (GameState.showIndicator && GameState.phase != 14 && !GameState.indicatorSuppressed) {
            int indicatorWorldX = Sprite.ball.worldX > 0 ? 135168 : -135168;
            // Moves linearly from rangeStart to rangeEnd over 90 clock ticks, e.g. 100 and 190
            // give 145 after 45 ticks. Past 90 ticks it keeps growing, as nothing clamps it.
            int spread = Unit.rangeStart + (Unit.rangeEnd - Unit.rangeStart) * (GameState.clock - GameState.clockStart) / 90;
            int indicatorWorldY = MatchState.players[0].flipped ? spread : -spread;
            Sprite.offscreenIndicator.setAnimation(Sprite.ball.worldX > 0 ? 33 : 34, true);
            GameLogic.computeMapOffset(indicatorWorldX, indicatorWorldY, 0);
            Sprite.offscreenIndicator.screenX = GameState.indicatorX - 5;
            Sprite.offscreenIndicator.screenY = GameState.indicatorY - 10;
            if (MatchState.screenId != 8) {
                Sprite.offscreenIndicator.paint(GameState.graphics, GameState.viewX, GameState.viewY);
            }
        }
        if (TurnManager.isActive() && !GameState.ringDisabled) {
            MatchState.ringRequested = false;
            // The ring is an ellipse twice as wide as tall, centred on the ball: width 2r, height
            // r.
            int ringX = Sprite.ball.screenX - GameState.viewX - MatchState.ringRadius;
            int ringY = Sprite.ball.screenY - GameState.viewY - (MatchState.ringRadius >> 1);
            if (MatchState.ringRadius < 0) {
                MatchState.ringRadius = 174;
            }
            GameState.graphics.setColor(9013641);
            GameState.graphics.drawArc(ringX, ringY, MatchState.ringRadius << 1, MatchState.ringRadius, 0, 360);
            // A second arc one pixel to the left doubles the outline width.
            GameState.graphics.drawArc(ringX - 1, ringY, MatchState.ringRadius << 1, MatchState.ringRadius, 0, 360);
            if (MatchState.ringAngle < 354) {
                GameState.graphics.fillArc(ringX, ringY, MatchState.ringRadius << 1, MatchState.ringRadius, MatchState.ringAngle, 5);
            }
            // Moves the filled segment 10 degrees a frame and wraps from 340 back to 0, giving 35
            // positions.
            MatchState.ringAngle = MatchState.ringAngle < 339 ? MatchState.ringAngle + 10 : 0;
        }
        // Holds at most two type 28 entries; a third would index past this array.
        int[] overlayIndices = {
                -1, -1
        };
        int overlayCount = 0;
        for (int n = 0; n < Sprite.drawCount; n++) {
            if (Sprite.drawList[n].type == 2
                    && (Sprite.trailEnabled
                    && (GameState.trailForSide0
                    || GameState.trailForSide0 && Unit.controlledUnit.owner.side == 0
                    || GameState.trailForSide1 && Unit.controlledUnit.owner.side == 1)
                    && Unit.controlledUnit.owner.controller == 0 || GameState.forceTrail)) {
                // Draw the trail from the stored positions, then restore the sprite
                Sprite.drawingTrail = true;
                Sprite trailSprite = Sprite.drawList[n];
                int savedWorldX = trailSprite.worldX;
                int savedWorldY = trailSprite.worldY;
                int savedWorldZ = trailSprite.worldZ;
                int oldAnim = trailSprite.savedAnim;
                int oldFrame = trailSprite.savedFrame;
                for (int step = 0; step < Sprite.trailLength && Sprite.animMode != 7; step++) {
                    int slot = step;
                    trailSprite.worldX = Sprite.trailPositions[slot * Sprite.trailStride];
                    trailSprite.worldY = Sprite.trailPositions[slot * Sprite.trailStride + 1];
                    trailSprite.worldZ = Sprite.trailPositions[slot * Sprite.trailStride + 2];
                    if (Sprite.animMode == 9 && (Unit.controlledUnit.flags & 4) != 0
                            || Sprite.animMode == 1 && (Unit.controlledUnit.flags & 2) != 0
                            || Sprite.animMode == 2 && (Unit.controlledUnit.flags & 2) != 0
                            || Unit.linkedUnit != null && (Unit.linkedUnit.flags & 0x10) != 0
                            || GameState.forceTrail) {
                        // Animations count down along the trail: with trailLength 4, steps 0 to 3
                        // use 12, 11, 10, 9 here, or 5, 4, 3, 2 below.
                        trailSprite.setAnimation(9 + Sprite.trailLength - step - 1, true);
                    } else {
                        trailSprite.setAnimation(2 + Sprite.trailLength - step - 1, true);
                    }
                    trailSprite.updateScreenPos(GameState.viewX, GameState.viewY);
                    trailSprite.paint(GameState.graphics, GameState.viewX, GameState.viewY);
                }

                trailSprite.worldX = savedWorldX;
                trailSprite.worldY = savedWorldY;
                trailSprite.worldZ = savedWorldZ;
                int speed;
                if ((speed = Math.abs(trailSprite.velX) + Math.abs(trailSprite.velY) + Math.abs(trailSprite.velZ)) > 1024) {
                    speed = 1024;
                }
                // Speed is capped at 1024, so interval falls from 10 to -6. Effects start only
                // once interval drops below 9, i.e. speed 128 and up. At speed 320 the interval is
                // 5 and an effect is emitted every sixth frame.
                int interval = 10 - (speed >> 6);
                if (GameState.trailTimer++ >= interval && interval < 9) {
                    GameState.trailTimer = 0;
                    trailSprite.emitEffect();
                }
                int heading = Unit.angleOf(trailSprite.worldX - trailSprite.prevX, trailSprite.worldY - trailSprite.prevY);
                if (speed > 0) {
                    if (!SpriteMover.isNearlyAligned(heading, 3) && trailSprite.state != 1) {
                        trailSprite.setAnimation(1, true);
                    } else if (SpriteMover.isNearlyAligned(heading, 3) && trailSprite.state != 0) {
                        trailSprite.setAnimation(0, true);
                    }
                }
                trailSprite.savedAnim = oldAnim;
                trailSprite.savedFrame = oldFrame;
                trailSprite.updateScreenPos(GameState.viewX, GameState.viewY);
                Sprite.drawingTrail = false;
            }
            if (Sprite.drawList[n].type == 28) {
                overlayIndices[overlayCount++] = n;
                // The first type 28 sprite is painted here and again by the general paint below.
                // The second is painted once more after the loop, so it ends on top.
                if (overlayCount == 1) {
                    Sprite.drawList[n].paint(GameState.graphics, GameState.viewX, GameState.viewY);
                }
            }
            try {
                if (Sprite.drawList[n].savedFrame == 24 && MatchState.screenId == 8 && GameState.autoAdvance) {
                    openScreen(20);
                    Sprite.drawList[n].worldX = 0;
                }
                Sprite.drawList[n].paint(GameState.graphics, GameState.viewX, GameState.viewY);
            } catch (Exception exception) {
            }
            // The tag is drawn right after each unit, so it follows the unit's depth order.
            if (Sprite.drawList[n].type == 0) {
                ScreenRenderer.drawPlayerTag((Unit) Sprite.drawList[n]);
            }
        }

        if (overlayIndices[1] != -1) {
            Sprite.drawList[overlayIndices[1]].paint(GameState.graphics, GameState.viewX, GameState.viewY);
        }
        boolean markerScreen = MatchState.screenId == 4 || MatchState.screenId == 5 || MatchState.screenId == 3 || MatchState.screenId == 7 || MatchState.screenId == 6;
        if (markerScreen && MatchState.subState >= 5 && MatchState.subState < 11 && MatchState.focusUnit != null) {
            drawUnitMarker(MatchState.focusUnit, false);
        }
        try {
            ScreenRenderer.updateUnits();
        } catch (Exception exception) {
        }
        if ((MatchState.screenId == 0 || MatchState.screenId == 1 || MatchState.screenId == 2 || MatchState.subState > 5 || MatchState.elapsed >= 10010) && GameState.phase != 14) {
            Sprite.primaryOverlay.draw(GameState.graphics, GameState.viewX + 0, GameState.viewY + 0, Unit.primaryUnit);
            if (GameState.showSecondaryOverlay && MatchState.screenId != 8 && MatchState.screenId != 5) {
                Sprite.secondaryOverlay.draw(GameState.graphics, GameState.viewX + 0, GameState.viewY + 0, MatchState.secondaryUnit);
            }
        }
        // Pairs with initBuffer at the start of the frame.
        commitBuffer();
    }

    public static void drawUnitMarker(Unit unit, boolean forceOffset) {
        if (GameState.markersHidden) {
            return;
        }
        if (GameState.phase == 3) {
            return;
        }
        int y = 0 + unit.screenY - GameState.viewY - GameState.markerOffsetY;
        // MatchState.focusUnit is dereferenced even when another unit is passed, so it must be
        // non-null whenever this runs.
        if (MatchState.focusUnit.owner.controller == 1 && MatchState.screenId != 0 || unit.owner.controller == 1 && unit != Unit.exemptUnit || forceOffset) {
            y += 16;
            // Units other than the two overlay units drop the 16 pixel offset again when
            // isCellFilled holds.
            if (unit != Unit.primaryUnit && unit != MatchState.secondaryUnit && GameLogic2.isCellFilled(unit)) {
                y -= 16;
            }
        }
        if (!unit.visible) {
            return;
        }
        int margin = ScreenRenderer.measureString(GameState.spriteRows[unit.owner.side][unit.rosterIndex], 2);
        int x = ScreenRenderer.clamp(unit.screenX - GameState.viewX, margin, 320 - margin);
        int nameIndex;
        nameIndex = unit.rosterIndex;
        // On the player's side, the unit at swapFrom shows the name row of swapTo.
        if (GameState.swapActive && unit.rosterIndex == GameState.swapFrom && unit.owner.side == MatchState.options.side) {
            nameIndex = GameState.swapTo;
        }
        GameState.drawImageAt(GameState.graphics, GameState.spriteRows[unit.owner.side][nameIndex], x, y + 5, 2, 18, GameState.scaleMode == 1 ? 10 : 1);
    }

}

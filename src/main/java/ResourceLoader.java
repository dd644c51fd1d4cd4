/*
 * Loads sprite resources, parses them into frame, part and cell tables with palettes and
 * run-length pixel data, and draws them. Bytes come either from a gzip resource through
 * loadResource or from an archive record through loadFromArchive, and both hand them to parse.
 * buildImages can then turn frames into cached Images, one row per palette slot. Drawing runs from
 * a cell to a part group to its parts to a single frame. drawFrame either blits a cached Image or
 * decodes indices with decodePixels into the shared static pixelBuffer. currentPalette selects the
 * palette or image row for all of these, and type 0 loaders fill the static colorTable and
 * paletteCache that every loader reads.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.rim.device.api.compress.GZIPInputStream;

class ResourceLoader
{

    /**
     * Resolves the name through the String class's resource lookup and wraps the stream in a gzip
     * decompressor, so callers read uncompressed bytes.
     */
    public static InputStream openResource(String name)
    {
        return new GZIPInputStream("".getClass().getResourceAsStream(name));
    }

    /** The stream of the resource name as stored, not decompressed. */
    public static InputStream openStream(String name)
    {
        return "".getClass().getResourceAsStream(name);
    }

    /**
     * Drops the parsed tables so they can be collected. Palette rows are nulled before the outer
     * array. pixelOffsets is left alone; clearPixels handles it together with pixelIndices.
     */
    final void clearData()
    {
        frameWidths = null;
        frameHeights = null;
        partCounts = null;
        partStarts = null;
        partExtra = null;
        partData = null;
        pixelIndices = null;
        cellCounts = null;
        cellStarts = null;
        cellData = null;
        if(palettes != null)
        {
            for(int i = 0; i < palettes.length; i++)
                palettes[i] = null;

            palettes = null;
        }
        frameImages = null;
    }

    final void loadFromArchive(String path, int record)
        throws Exception
    {
        // The record is read completely and the file is closed before parsing, so parse never
        // touches the open resource.
        DealEngine.openResource(path);
        byte data[] = DealEngine.readRecordBytes(record);
        DealEngine.closeResource();
        parse(data, 0);
    }

    /**
     * Reads a length-prefixed, gzip-compressed block, parses it, and pre-builds Images for some
     * names and types. Any exception is swallowed, so a missing or truncated resource leaves the
     * loader only partly filled and nothing is reported.
     */
    final void loadResource(String resourceName)
    {
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(openResource(resourceName));
            // DataInputStream.readInt is big-endian, so the first four bytes give the size of the
            // body that follows, and readFully reads exactly that many.
            byte buf[] = new byte[in.readInt()];
            in.readFully(buf);
            // doubleOffsets is static and only holds during this parse call. For types 0 and 1 it
            // makes parse double byte 1 of every cell, and it is reset straight after.
            if(type == 0 || type == 1)
                doubleOffsets = true;
            parse(buf, 0);
            doubleOffsets = false;
            // parse has just filled the static colorTable for type 0, and initPalettes builds
            // paletteCache rows from it, so this call must come after parse.
            if(type == 0)
                initPalettes();
            // These resources pre-build Images for fixed palette slots. buildImages sizes its
            // outer array by paletteCount, so each slot used here must be below that loader's
            // paletteCount.
            if(resourceName.equals("/n2"))
            {
                buildImages(0, 0, -1, -1);
                buildImages(1, 0, -1, -1);
                buildImages(2, 0, -1, -1);
            }
            if(resourceName.equals("/n3"))
            {
                buildImages(0, 0, -1, -1);
                buildImages(1, 0, -1, -1);
                buildImages(9, 0, -1, -1);
            }
            if(resourceName.equals("/m7"))
                buildImages(0, 0, -1, -1);
            if(type == 24)
            {
                buildImages(0, 0, -1, -1);
                buildImages(2, 0, -1, -1);
            } else
            if(type == 6 || type == 30 || type == 69 || type == 59 || type == 4)
                buildImages(0, 0, -1, -1);
            else
            if(type == 3)
                buildImages(GameState.selectedPalette, 0, -1, -1);
        }
        catch(Exception _ex) { }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(Exception _ex) { }
        }
    }

    /**
     * Reads the blocks in a fixed order: header, frame sizes, part records, part groups, cells,
     * cell groups, palettes, codec and pixel data. Every multi-byte count is 16-bit little-endian.
     * Any out-of-range read throws and is swallowed, which leaves the fields set up to the point
     * of failure.
     */
    final void parse(byte data[], int pos)
    {
        try
        {
            // two leading bytes are skipped, then a 32-bit little-endian flag word follows
            pos++;
            pos++;
            int HD = 0;
            int HD1 = data[pos++] & 0xff;
            int HD2 = data[pos++] & 0xff;
            HD |= HD1 | HD2 << 8;
            HD1 = data[pos++] & 0xff;
            HD2 = data[pos++] & 0xff;
            HD |= HD1 << 16 | HD2 << 24;
            // Header bit 0x1000 means the 4-byte-per-group partExtra block is absent from the
            // stream.
            compactFrames = (HD & 0x1000) != 0;
            // Each frame has two unsigned bytes, width then height, so frames are at most 255 by
            // 255.
            entryCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            if(entryCount > 0)
            {
                frameWidths = new byte[entryCount];
                frameHeights = new byte[entryCount];
                for(int f = 0; f < entryCount; f++)
                {
                    frameWidths[f] = data[pos++];
                    frameHeights[f] = data[pos++];
                }

            }
            int nFrameData = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            if(nFrameData > 0)
                if((HD & 0x400) == 0)
                {
                    // Bit 0x400 clear means narrow parts: four signed bytes per part. Each byte is
                    // stored in a short, so the x and y offsets range from -128 to 127.
                    partData = new short[nFrameData << 2];
                    for(int i = 0; i < partData.length; i++)
                        partData[i] = (short)data[pos++];

                } else
                {
                    // Wide parts use 6 bytes: a signed id byte, 16-bit little-endian x and y, then
                    // a signed flags byte. They fill the same four-short slot.
                    partData = new short[nFrameData << 2];
                    for(int dIdx = 0; dIdx < partData.length; dIdx += 4)
                    {
                        partData[dIdx] = (short)data[pos++];
                        partData[dIdx + 1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        partData[dIdx + 2] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        partData[dIdx + 3] = (short)data[pos++];
                    }

                }
            // Each group has one byte giving its part count and a 16-bit index of its first part,
            // counted in parts and not in shorts.
            int nFrameGroups = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            if(nFrameGroups > 0)
            {
                partCounts = new byte[nFrameGroups];
                partStarts = new short[nFrameGroups];
                for(int grp = 0; grp < nFrameGroups; grp++)
                {
                    partCounts[grp] = data[pos++];
                    partStarts[grp] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                }

                // partExtra is only stored here and is not read by the drawing code in this class.
                if(!compactFrames)
                {
                    int extraSize = nFrameGroups << 2;
                    partExtra = new byte[extraSize];
                    for(int ei = 0; ei < extraSize; ei++)
                        partExtra[ei] = data[pos++];

                }
            }
            // Cells are copied as a flat block of 5 bytes each: frame low byte, a byte that may be
            // doubled, x offset, y offset, and flags.
            int nAnims = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            if(nAnims > 0)
            {
                cellData = new byte[nAnims * 5];
                System.arraycopy(data, pos, cellData, 0, cellData.length);
                pos += cellData.length;
            }
            // Byte 1 is doubled as an unsigned value and cast back to a byte, so 200 becomes 400,
            // which wraps to 144.
            if(doubleOffsets)
            {
                for(int aa = 0; aa < nAnims; aa++)
                    cellData[aa * 5 + 1] = (byte)((cellData[aa * 5 + 1] & 0xff) * 2);

            }
            int nAnimGroups = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
            if(nAnimGroups > 0)
            {
                cellCounts = new byte[nAnimGroups];
                cellStarts = new short[nAnimGroups];
                for(int grp = 0; grp < nAnimGroups; grp++)
                {
                    cellCounts[grp] = data[pos++];
                    cellStarts[grp] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                }

            }
            // Resources without frames end here and carry no palettes or pixels.
            if(entryCount <= 0)
                return;
            short paletteTag = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            paletteCount = data[pos++] & 0xff;
            int paletteSize = data[pos++] & 0xff;
            // A stored size of 0 stands for 256 entries, since one byte cannot hold 256.
            if(paletteSize == 0)
                paletteSize = 256;
            // Type 0 writes into the static colorTable, which is shared by all loaders. Rows are
            // only filled when the tag matches; otherwise they stay zero.
            if(type == 0)
            {
                colorTable = new int[paletteCount][paletteSize];
                for(int pi = 0; pi < paletteCount; pi++)
                {
                    if(paletteTag == -30584)
                    {
                        hasAlpha = true;
                        int ci = 0;
                        while(ci < paletteSize)
                        {
                            int c = data[pos++] & 0xff;
                            c |= (data[pos++] & 0xff) << 8;
                            c |= (data[pos++] & 0xff) << 16;
                            c |= (data[pos++] & 0xff) << 24;
                            // Any entry that is not fully opaque becomes 0, so only opaque colours
                            // survive in colorTable.
                            if((c & 0xff000000) != 0xff000000)
                                c = 0;
                            colorTable[pi][ci] = c;
                            ci++;
                        }
                    }
                }

            } else
            if(type == 1)
            {
                // Type 1 skips its 4-byte palette entries and keeps no palette of its own.
                pos += paletteCount * paletteSize * 4;
            } else
            {
                // Other types keep their palettes in the loader, exactly as stored, and set
                // hasAlpha if any entry is not fully opaque.
                palettes = new int[paletteCount][];
                for(int pi = 0; pi < paletteCount; pi++)
                {
                    palettes[pi] = new int[paletteSize];
                    if(paletteTag == -30584)
                    {
                        int ci = 0;
                        while(ci < paletteSize)
                        {
                            int c = data[pos++] & 0xff;
                            c |= (data[pos++] & 0xff) << 8;
                            c |= (data[pos++] & 0xff) << 16;
                            c |= (data[pos++] & 0xff) << 24;
                            if((c & 0xff000000) != 0xff000000)
                                hasAlpha = true;
                            palettes[pi][ci] = c;
                            ci++;
                        }
                    } else
                    if(paletteTag == 17476)
                    {
                        // 16-bit ARGB4444 entries expanded to 32-bit ARGB
                        int ci = 0;
                        while(ci < paletteSize)
                        {
                            int c = data[pos++] & 0xff;
                            c |= (data[pos++] & 0xff) << 8;
                            if((c & 0xf000) != 61440)
                                hasAlpha = true;
                            palettes[pi][ci++] = (c & 0xf000) << 16 | (c & 0xf000) << 12 | (c & 0xf00) << 12 | (c & 0xf00) << 8 | (c & 0xf0) << 8 | (c & 0xf0) << 4 | (c & 0xf) << 4 | c & 0xf;
                        }
                    }
                }

            }
            // The codec word picks one of three run-length layouts in decodePixels; the shown
            // branch also derives the mask and shift.
            codec = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            if(codec == 25840)
            {
                // mask selects the palette index bits, the remaining high bits hold the run length
                int bits = paletteSize - 1;
                // Example: paletteSize 16 gives bits 15, which shifts out in 4 steps, so the mask
                // is 16-1=15 and the shift is 4. A pixel byte 0x23 then means index 3 with run
                // field 2.
                codecMask = 1;
                codecShift = 0;
                while(bits != 0)
                {
                    bits >>= 1;
                    codecMask <<= 1;
                    codecShift++;
                }

                codecMask--;
            }
            // Two passes are used. The first walks the size prefixes to learn each frame's start
            // and the total length, so one exact array can be allocated. Sizes 10 and 20 give
            // offsets 0 and 10 and a total of 30.
            if(entryCount > 0)
            {
                pixelOffsets = new int[entryCount];
                int dataLen = 0;
                int saveIdx = pos;
                for(int f = 0; f < entryCount; f++)
                {
                    int frameDataSize = (data[saveIdx++] & 0xff) + ((data[saveIdx++] & 0xff) << 8);
                    pixelOffsets[f] = dataLen;
                    saveIdx += frameDataSize;
                    dataLen += frameDataSize;
                }

                pixelIndices = new byte[dataLen];
                for(int f = 0; f < entryCount; f++)
                {
                    int frameDataSize = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                    // The second pass copies each frame's bytes, without their 2-byte size
                    // prefixes, into pixelIndices at the offset found above.
                    System.arraycopy(data, pos, pixelIndices, pixelOffsets[f] - 0, frameDataSize);
                    pos += frameDataSize;
                }

            }
        }
        catch(Exception _ex) { }
    }

    final void clearPixels()
    {
        pixelIndices = null;
        pixelOffsets = null;
    }

    /**
     * Decodes frames firstFrame to lastFrame with palette id and stores the Images in
     * frameImages[id]. lastFrame -1 means the last entry. A useParent of zero or more shares
     * another slot's Image references instead of decoding.
     */
    final void buildImages(int id, int firstFrame, int lastFrame, int useParent)
    {
        if(entryCount == 0)
            return;
        if(lastFrame == -1)
            lastFrame = entryCount - 1;
        // The outer array has one slot per palette, so id and useParent must be below
        // paletteCount.
        if(frameImages == null)
            frameImages = new Image[paletteCount][];
        if(frameImages[id] == null)
            frameImages[id] = new Image[entryCount];
        if(useParent >= 0)
        {
            for(int i = firstFrame; i <= lastFrame; i++)
                frameImages[id][i] = frameImages[useParent][i];

            return;
        }
        // decodeFrame reads palettes[currentPalette], so the slot is switched to id for the loop
        // and restored afterwards, leaving later drawing unaffected.
        int oldPalette = currentPalette;
        currentPalette = id;
        for(int i = firstFrame; i <= lastFrame; i++)
        {
            int fw = frameWidths[i] & 0xff;
            int fh = frameHeights[i] & 0xff;
            if(fw > 0 && fh > 0)
            {
                int pixels[] = decodeFrame(i, 0);
                if(pixels != null)
                {
                    // This local shadows the field. It is set only when a decoded pixel is not
                    // fully opaque, so fully opaque frames are created without alpha processing.
                    boolean hasAlpha = false;
                    int pixelCount = fw * fh;
                    for(int p = 0; p < pixelCount; p++)
                    {
                        if((pixels[p] & 0xff000000) != 0xff000000)
                        {
                            hasAlpha = true;
                            break;
                        }
                    }

                    frameImages[id][i] = Image.createRGBImage(pixels, fw, fh, hasAlpha);
                }
            }
        }

        currentPalette = oldPalette;
    }

    /**
     * Cell counts are stored as unsigned bytes, so a group holds up to 255 cells.
     */
    final int getCellCount(int group)
    {
        return cellCounts[group] & 0xff;
    }

    /**
     * Looks up cell frameIdx of the group and draws its part group shifted by the cell's offset.
     * The flip bits mirror both the offset and the part layout.
     */
    final void drawCell(Graphics g, int group, int frameIdx, int sx, int sy, int flip, 
            int rotX, int rotY)
    {
        int ai = (cellStarts[group] + frameIdx) * 5;
        // Flag bits 0xc0 extend the frame index to 10 bits. A low byte of 0x10 with flags 0x40
        // gives 0x10 | 0x100 = 272.
        int frame = cellData[ai] & 0xff | (cellData[ai + 4] & 0xc0) << 2;
        int dx;
        // With rotX 0 and cell x offset 5: unflipped, dx=-5 and the group is drawn at sx+5;
        // flipped horizontally, dx=5 and it is drawn at sx-5.
        if((flip & 1) != 0)
            dx = rotX + cellData[ai + 2];
        else
            dx = rotX - cellData[ai + 2];
        int dy;
        if((flip & 2) != 0)
            dy = rotY + cellData[ai + 3];
        else
            dy = rotY - cellData[ai + 3];
        // The cell's low flag nibble is XORed into the caller's flip, so a cell flipped inside a
        // flipped sprite ends up unflipped.
        drawParts(g, frame, sx - dx, sy - dy, flip ^ cellData[ai + 4] & 0xf, dx, dy);
    }

    /**
     * Draws every part of a group in stored order, so later parts are painted over earlier ones.
     */
    final void drawParts(Graphics g, int partGroup, int dx, int dy, int flip, int rotX, 
            int rotY)
    {
        int nParts = partCounts[partGroup] & 0xff;
        // Bit 0x40 of currentPalette is a one-shot flag. It is read and then cleared before the
        // parts draw, and while it was set, type 1 loaders skip parts whose id byte is 76.
        boolean demonless = (currentPalette & 0x40) != 0;
        currentPalette &= 0xffffffbf;
        for(int p = 0; p < nParts; p++)
            if(!demonless || type != 1 || (partData[partStarts[partGroup] + p << 2] & 0xff) != 76)
                drawPart(g, partGroup, p, dx, dy, flip, rotX, rotY);

    }

    /**
     * Places one part relative to the group origin and then either recurses into a nested group or
     * draws a frame.
     */
    private void drawPart(Graphics graphics, int partGroup, int partIndex, int offsetX, int offsetY, int renderFlags, 
            int s1, int s2)
    {
        // Shift binds looser than addition, so this is (start + index) * 4, the part's first short
        // in partData.
        int partOff = partStarts[partGroup] + partIndex << 2;
        int orientFlags = partData[partOff + 3] & 0xff;
        // Flag bits 0xc0 supply id bits 8 and 9, just as for cell frames.
        int partId = partData[partOff] & 0xff | (orientFlags & 0xc0) << 2;
        int centerOffsetX;
        if((renderFlags & 1) != 0)
            centerOffsetX = offsetX - partData[partOff + 1];
        else
            centerOffsetX = offsetX + partData[partOff + 1];
        int centerOffsetY;
        if((renderFlags & 2) != 0)
            centerOffsetY = offsetY - partData[partOff + 2];
        else
            centerOffsetY = offsetY + partData[partOff + 2];
        // Flag bit 0x10 marks the id as another part group. The recursion passes the same origin,
        // with the flip bits combined by XOR.
        if((orientFlags & 0x10) != 0)
        {
            drawParts(graphics, partId, centerOffsetX, centerOffsetY, renderFlags ^ orientFlags & 0xf, s1, s2);
        } else
        {
            // When flipped, the offset points to the frame's far edge, so the width or height is
            // subtracted to get its top-left corner.
            if((renderFlags & 1) != 0)
                centerOffsetX -= frameWidths[partId] & 0xff;
            if((renderFlags & 2) != 0)
                centerOffsetY -= frameHeights[partId] & 0xff;
            drawFrame(graphics, partId, centerOffsetX, centerOffsetY, renderFlags ^ orientFlags & 0xf);
        }
    }

    /**
     * Decodes and draws a frame without clipping or a cached Image. transIndex is passed to
     * decodeFrame as its flip bits.
     */
    final void drawFrameRaw(Graphics g, int frameIdx, int dx, int dy, int transIndex)
    {
        int fw = frameWidths[frameIdx] & 0xff;
        int fh = frameHeights[frameIdx] & 0xff;
        int pixels[] = decodeFrame(frameIdx, transIndex);
        AppCanvas.drawPixels(g, pixels, 0, fw, dx, dy, fw, fh, true);
    }

    /**
     * Draws the cached Image for the current palette, mapping flip bits to drawSprite modes the
     * same way flipMode does.
     */
    final void drawImage(Graphics g, int frameIdx, int dx, int dy, int fw, int fh, int flip)
    {
        Image img = frameImages[currentPalette][frameIdx];
        if((flip & 1) != 0)
            if((flip & 2) != 0)
                AppCanvas.drawSprite(g, img, 0, 0, fw, fh, 3, dx, dy, 0);
            else
                AppCanvas.drawSprite(g, img, 0, 0, fw, fh, 2, dx, dy, 0);
        else
        if((flip & 2) != 0)
            AppCanvas.drawSprite(g, img, 0, 0, fw, fh, 1, dx, dy, 0);
        else
            AppCanvas.drawSprite(g, img, 0, 0, fw, fh, 0, dx, dy, 0);
    }

    /**
     * Rejects empty frames and frames entirely outside the 320 by 240 area. Types 0 and 1 decode
     * from paletteCache rows or use icon Images; other types prefer cached frameImages and fall
     * back to decoding.
     */
    final void drawFrame(Graphics graphics, int frameIdx, int x, int y, int flip)
    {
        Image frameImage = null;
        int fw = frameWidths[frameIdx] & 0xff;
        int fh = frameHeights[frameIdx] & 0xff;
        if(fw <= 0 || fh <= 0)
            return;
        if(x + fw < 0 || x >= 320)
            return;
        if(y + fh < 0 || y >= 240)
            return;
        if(type == 0 || type == 1)
        {
            // For type 1, frame 76 comes from the static sprites array; for type 0, frames 253
            // onward come from iconImages, one per icon.
            boolean drawIcons = type == 1 && 76 == frameIdx || type == 0 && frameIdx >= 253 && frameIdx < 253 + iconImages.length;
            if(!drawIcons)
            {
                // Types 0 and 1 decode through paletteCache, indexed by currentPalette, rather
                // than through the loader's own palettes.
                int pixels[] = decodePixels(frameIdx, flip, paletteCache[currentPalette]);
                int clipR = x;
                int clipT = y;
                int clipW = fw;
                int clipH = fh;
                // Clip example: x=-5, fw=20 gives clipW 15 and clipR 0, and the source starts 5
                // columns into each row.
                if(clipR < 0)
                {
                    clipW += clipR;
                    clipR = 0;
                }
                if(clipT < 0)
                {
                    clipH += clipT;
                    clipT = 0;
                }
                // Example: clipR=310, clipW=20 gives 330 >= 320, so clipW becomes 20-10=10 and
                // columns 310 to 319 are drawn.
                if(clipR + clipW >= 320)
                    clipW = clipW - (clipR + clipW - 320);
                if(clipT + clipH >= 240)
                    clipH = clipH - (clipT + clipH - 240);
                if(clipW > 0 && clipH > 0)
                    AppCanvas.drawPixels(graphics, pixels, (clipT - y) * fw + (clipR - x), fw, clipR, clipT, clipW, clipH, true);
            } else
            if(type == 0)
                AppCanvas.drawSprite(graphics, iconImages[frameIdx - 253], 0, 0, fw, fh, flipMode(false, false), x, y, 0);
            else
                AppCanvas.drawSprite(graphics, sprites[frameIdx], 0, 0, fw, fh, flipMode((flip & 1) != 0, (flip & 2) != 0), x, y, 0);
        } else
        {
            // frameImages may be absent as a whole or for this palette slot; either way frameImage
            // stays null and the frame is decoded.
            if(frameImages != null && frameImages[currentPalette] != null)
                frameImage = frameImages[currentPalette][frameIdx];
            // The translucent path is taken only for type 4 with a cached Image while
            // GameState.fadeAlpha is not -1; all other cases use the normal path.
            if(GameState.fadeAlpha == -1 || type != 4 || frameImage == null)
            {
                if(frameImage == null)
                {
                    int pixels[];
                    if((pixels = decodeFrame(frameIdx, flip)) == null)
                        return;
                    int clipX = x;
                    int clipY = y;
                    int clipW = fw;
                    int clipH = fh;
                    if(clipX < 0)
                    {
                        clipW += clipX;
                        clipX = 0;
                    }
                    if(clipY < 0)
                    {
                        clipH += clipY;
                        clipY = 0;
                    }
                    // Here the right edge keeps the last column: clipX=310, clipW=20 becomes 10,
                    // drawing columns 310 to 319.
                    if(clipX + clipW >= 320)
                        clipW -= clipX + clipW - 320;
                    if(clipY + clipH >= 240)
                        clipH -= clipY + clipH - 240;
                    if(clipW > 0 && clipH > 0)
                        AppCanvas.drawPixels(graphics, pixels, (clipY - y) * fw + (clipX - x), fw, clipX, clipY, clipW, clipH, true);
                } else
                {
                    int imgW = frameImage.getWidth();
                    int imgH = frameImage.getHeight();
                    short srcX = 0;
                    short srcY = 0;
                    if((flip & 1) != 0)
                    {
                        if((flip & 2) != 0)
                            AppCanvas.drawSprite(graphics, frameImage, 0, 0, imgW, imgH, 3, x, y, 0);
                        else
                            AppCanvas.drawSprite(graphics, frameImage, 0, 0, imgW, imgH, 2, x, y, 0);
                    } else
                    if((flip & 2) != 0)
                        AppCanvas.drawSprite(graphics, frameImage, 0, 0, imgW, imgH, 1, x, y, 0);
                    else
                        AppCanvas.drawSprite(graphics, frameImage, 0, 0, imgW, imgH, 0, x, y, 0);
                }
            } else
            {
                // translucent redraw: add the global alpha to every non-magenta pixel and flip by hand
                int pixels[] = new int[fw * fh];
                // The pixels come back from the Image, so the fade works on already-built frames
                // without decoding them again.
                frameImage.getRGB(pixels, 0, fw, 0, 0, fw, fh);
                // fadeAlpha shifted into the top byte is added to each pixel except the exact
                // value 0x00ff00ff.
                for(int bp = 0; bp < fw * fh; bp++)
                    if(pixels[bp] != 0xff00ff)
                        pixels[bp] += GameState.fadeAlpha << 24;

                boolean flipH = (flip & 1) != 0;
                boolean flipV = (flip & 1) != 0 && (flip & 2) != 0;
                if(flipH || flipV)
                {
                    // Mirrors each row in place by swapping from both ends toward the middle; with
                    // fw=4, columns 0 and 3 swap, then 1 and 2.
                    int p = 0;
                    int srcIdx;
                    for(srcIdx = 0; srcIdx < fh; srcIdx++)
                    {
                        int startIdx = p;
                        int endIdx = p + (fw - 1);
                        do
                        {
                            if(startIdx >= endIdx)
                                break;
                            int h1 = pixels[startIdx];
                            pixels[startIdx] = pixels[endIdx];
                            pixels[endIdx] = h1;
                            startIdx++;
                            endIdx--;
                        } while(true);
                        p += fw;
                    }

                }
                int buff[] = new int[fw];
                if((flip & 2) != 0 || (flip & 2) != 0)
                {
                    // Reverses the row order by swapping the first and last rows through buff,
                    // moving inward until they meet.
                    int rowOffset = 0;
                    int rowEnd = (fh - 1) * fw;
                    do
                    {
                        if(rowOffset >= rowEnd)
                            break;
                        System.arraycopy(pixels, rowOffset, buff, 0, fw);
                        System.arraycopy(pixels, rowEnd, pixels, rowOffset, fw);
                        System.arraycopy(buff, 0, pixels, rowEnd, fw);
                        rowOffset += fw;
                        rowEnd -= fw;
                    } while(true);
                }
                AppCanvas.drawPixels(graphics, pixels, 0, fw, x, y, fw, fh, true);
            }
        }
    }

    /**
     * Decodes with this loader's own palette for the current slot.
     */
    private int[] decodeFrame(int frameIdx, int flip)
    {
        return decodePixels(frameIdx, flip, palettes[currentPalette]);
    }

    /**
     * Expands one frame's run-length indices into pixelBuffer and applies the flips there. The
     * buffer is shared and static, so the result holds only until the next decode. fw*fh must fit
     * in its 32000 entries. Returns null if the pixel data or the palette is missing.
     */
    private int[] decodePixels(int frameIdx, int flip, int palette[])
    {
        if(pixelIndices == null || pixelOffsets == null)
            return null;
        int fw = frameWidths[frameIdx] & 0xff;
        int fh = frameHeights[frameIdx] & 0xff;
        int renderBuff[] = pixelBuffer;
        int pal[] = palette;
        if(palette == null)
            return null;
        byte frameData[] = pixelIndices;
        int pIdx = pixelOffsets[frameIdx] - 0;
        int pp = 0;
        int numPixels = fw * fh;
        // The runs stop at fw*fh pixels, and each frame's byte stream must end exactly on that
        // count.
        if(codec == 25840)
        {
            do
            {
                if(pp >= numPixels)
                    break;
                int pix = frameData[pIdx++] & 0xff;
                int frameColor = pal[pix & codecMask];
                // The run field counts extra repeats: rpt-- >= 0 runs rpt+1 times, so byte 0x23
                // with shift 4 writes pal[3] three times.
                for(int rpt = pix >> codecShift; rpt-- >= 0;)
                    renderBuff[pp++] = frameColor;

            } while(true);
        } else
        if(codec == 10225)
        {
            // A byte above 127 is a run: its low seven bits give the count and the next byte is
            // the colour, so 0x85 0x07 writes pal[7] five times. Otherwise the byte itself is one
            // index.
            do
            {
                if(pp >= numPixels)
                    break;
                int encoding;
                if((encoding = frameData[pIdx++] & 0xff) > 127)
                {
                    int frameColor = pal[frameData[pIdx++] & 0xff];
                    encoding -= 128;
                    while(encoding-- > 0) 
                        renderBuff[pp++] = frameColor;
                } else
                {
                    renderBuff[pp++] = pal[encoding];
                }
            } while(true);
        } else
        if(codec == 22258)
        {
            // A byte above 127 starts that many literal indices (0x82 a b writes two). A lower
            // byte is a count followed by one colour index (0x03 0x07 writes pal[7] three times).
            do
            {
                if(pp >= numPixels)
                    break;
                int encoding;
                if((encoding = frameData[pIdx++] & 0xff) > 127)
                {
                    encoding -= 128;
                    while(encoding-- > 0) 
                        renderBuff[pp++] = pal[frameData[pIdx++] & 0xff];
                } else
                {
                    int frameColor = pal[frameData[pIdx++] & 0xff];
                    while(encoding-- > 0) 
                        renderBuff[pp++] = frameColor;
                }
            } while(true);
        }
        // Flip bit 1 alone mirrors each row. For odd widths, (fw+1)/2 includes the middle column,
        // which swaps with itself: with fw=5, col 2 pairs with 5-1-2=2.
        if((flip & 1) != 0 && (flip & 2) == 0)
        {
            int nHalfWidth = (fw + 1) / 2;
            int index = 0;
            for(index = 0; index < fh; index++)
            {
                for(int col = 0; col < nHalfWidth; col++)
                {
                    int h = renderBuff[index * fw + col];
                    renderBuff[index * fw + col] = renderBuff[(index + 1) * fw - 1 - col];
                    renderBuff[(index + 1) * fw - 1 - col] = h;
                }

            }

        } else
        if((flip & 2) != 0 && (flip & 1) == 0)
        {
            // Flip bit 2 alone swaps rows top to bottom; the middle row of an odd height swaps
            // with itself.
            int nHalfHeight = (fh + 1) / 2;
            int index = 0;
            for(index = 0; index < nHalfHeight; index++)
            {
                for(int col = 0; col < fw; col++)
                {
                    int h = renderBuff[index * fw + col];
                    renderBuff[index * fw + col] = renderBuff[(fh - 1 - index) * fw + col];
                    renderBuff[(fh - 1 - index) * fw + col] = h;
                }

            }

        } else
        if((flip & 1) != 0 && (flip & 2) != 0)
        {
            int nHalfWidth = (fw + 1) / 2;
            int index = 0;
            for(index = 0; index < fh; index++)
            {
                for(int col = 0; col < nHalfWidth; col++)
                {
                    int h = renderBuff[index * fw + col];
                    renderBuff[index * fw + col] = renderBuff[(index + 1) * fw - 1 - col];
                    renderBuff[(index + 1) * fw - 1 - col] = h;
                }

            }

            int nHalfHeight = (fh + 1) / 2;
            for(index = 0; index < nHalfHeight; index++)
            {
                for(int col = 0; col < fw; col++)
                {
                    int h = renderBuff[index * fw + col];
                    renderBuff[index * fw + col] = renderBuff[(fh - 1 - index) * fw + col];
                    renderBuff[(fh - 1 - index) * fw + col] = h;
                }

            }

        }
        return renderBuff;
    }

    /**
     * Fills paletteCache rows 0 to 5 from fixed colorTable rows. Rows 0 and 1 take the outline
     * branch of setPalette; the others do not.
     */
    private static void initPalettes()
    {
        setPalette(0, 19, 0, 0, 0, 0, 0, false, true, 0, 0);
        setPalette(1, 19, 4, 4, 4, 4, 0, false, true, 4, 0);
        setPalette(2, 6, 6, 6, 6, 6, 6, false, false, -1, 0);
        setPalette(3, 6, 6, 6, 6, 6, 6, false, false, -1, 0);
        setPalette(4, 20, 20, 20, 20, 20, 20, false, false, -1, 0);
        setPalette(5, 20, 20, 20, 20, 20, 20, false, false, -1, 0);
    }

    /**
     * Builds the 32-colour palette at paletteCache[mode] by copying index ranges from chosen
     * colorTable rows. colorTable must already hold every row referenced. Negative c0 values
     * select fixed fills instead.
     */
    public static void setPalette(int mode, int c0, int c1, int c2, int c3, int c4, int c5, 
            boolean variableSkin, boolean outline, int t1skin, int br)
    {
        // -1 gives opaque black everywhere except index 31, which is 0 and therefore transparent.
        if(c0 == -1)
        {
            for(int ii = 0; ii < 32; ii++)
                paletteCache[mode][ii] = 0xff000000;

            paletteCache[mode][31] = 0;
            return;
        }
        // -2 starts from all zeros and copies only indices 2-9 from c1, 21-23 from c3 and 24-29
        // from c2.
        if(c0 == -2)
        {
            for(int ii = 0; ii < 32; ii++)
                paletteCache[mode][ii] = 0;

            System.arraycopy(colorTable[c1], 2, paletteCache[mode], 2, 8);
            System.arraycopy(colorTable[c3], 21, paletteCache[mode], 21, 3);
            System.arraycopy(colorTable[c2], 24, paletteCache[mode], 24, 6);
            return;
        }
        // -3 fills opaque gray, again with index 31 cleared.
        if(c0 == -3)
        {
            for(int ii = 0; ii < 32; ii++)
                paletteCache[mode][ii] = 0xff555555;

            paletteCache[mode][31] = 0;
            return;
        }
        // The writes overlap and later ones win. Indices 22 and 23, first taken from row br, are
        // replaced by the colorScheme row at the end, and index 0 is set last from c4.
        paletteCache[mode][23] = colorTable[br][23];
        paletteCache[mode][20] = colorTable[br][20];
        paletteCache[mode][22] = colorTable[br][22];
        System.arraycopy(colorTable[c4], 16, paletteCache[mode], 16, 4);
        System.arraycopy(colorTable[c5], 12, paletteCache[mode], 12, 3);
        paletteCache[mode][15] = colorTable[br][15];
        paletteCache[mode][31] = colorTable[c0][31];
        System.arraycopy(colorTable[c1], 1, paletteCache[mode], 1, 4);
        System.arraycopy(colorTable[c3], 9, paletteCache[mode], 9, 3);
        System.arraycopy(colorTable[c2], 5, paletteCache[mode], 5, 4);
        // With variableSkin, indices 29 and 30 come from c5 entries 14 and 13. Without it, they
        // come from c1 and c0.
        if(variableSkin)
        {
            paletteCache[mode][29] = colorTable[c5][14];
            paletteCache[mode][30] = colorTable[c5][13];
        } else
        {
            paletteCache[mode][30] = colorTable[c0][31];
            paletteCache[mode][29] = colorTable[c1][4];
        }
        // With outline, indices 26-27 come from c1 entries 2-3. Without it, 26-28 come from c4
        // entries 17-19, so index 28 is covered either way.
        if(outline)
        {
            if(t1skin >= 0)
            {
                paletteCache[mode][28] = colorTable[t1skin][28];
                System.arraycopy(colorTable[t1skin], 24, paletteCache[mode], 24, 2);
            } else
            {
                paletteCache[mode][28] = colorTable[c1][4];
                System.arraycopy(colorTable[c1], 3, paletteCache[mode], 24, 2);
            }
            System.arraycopy(colorTable[c1], 2, paletteCache[mode], 26, 2);
        } else
        {
            System.arraycopy(colorTable[c4], 17, paletteCache[mode], 26, 3);
            if(t1skin >= 0)
                System.arraycopy(colorTable[t1skin], 24, paletteCache[mode], 24, 2);
            else
                System.arraycopy(colorTable[c1], 3, paletteCache[mode], 24, 2);
        }
        // Row 3 plus GameState.colorScheme must exist in colorTable; it supplies indices 21-23 for
        // every normal palette.
        System.arraycopy(colorTable[3 + GameState.colorScheme], 21, paletteCache[mode], 21, 3);
        if(mode == 2 || mode == 3)
            paletteCache[mode][0] = colorTable[6][0];
        paletteCache[mode][0] = colorTable[c4][0];
    }

    /**
     * Maps the two flip flags to the transform argument of AppCanvas.drawSprite: both give 3,
     * horizontal alone 2, vertical alone 1, none 0.
     */
    private static int flipMode(boolean flipHoriz, boolean FlipVert)
    {
        if(flipHoriz)
            if(FlipVert)
                return 3;
            else
                return 2;
        if(FlipVert)
            return 1;
        else
            return 0;
    }

    /**
     * Resets the clip to the 320 by 240 area and draws a part group, with flipX as bit 1 and flipY
     * as bit 2. Other types keep whatever palette slot was last set.
     */
    public final void paint(Graphics graphics, int x, int y, boolean flipX, boolean flipY, 
            int frame, int palette)
    {
        graphics.setClip(0, 0, 320, 240);
        if(type == 0 || type == 1 || type == 2 || type == 3 || type >= 25 || type == 9)
            currentPalette = palette;
        drawParts(graphics, frame, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0), 0, 0);
    }

    public final void paintClipped(Graphics graphics, int cellGroup, int cellFrame, int x, int y, int transFlag, 
            int palette)
    {
        graphics.setClip(0, 0, 320, 240);
        // With GameState.clipActive set, drawing is limited to a 25 by 15 box starting 10 left of and
        // 35 above the anchor. The full clip is restored afterwards so later draws are not cut
        // off.
        if(GameState.clipActive)
            graphics.setClip(x - 10, y - 35, 25, 15);
        if(type == 0 || type == 7 || type == 1 || type == 2 || type == 3 || type >= 25)
            currentPalette = palette;
        drawCell(graphics, cellGroup, cellFrame, x, y, transFlag, 0, 0);
        graphics.setClip(0, 0, 320, 240);
    }

    /** Draws step cellFrame of animation cellGroup as paintClipped does, for the match facts' icons. */
    public final void drawAnimFrame(Graphics graphics, int cellGroup, int cellFrame, int x, int y, int transFlag,
            int palette)
    {
        paintClipped(graphics, cellGroup, cellFrame, x, y, transFlag, palette);
    }

    /** drawParts under the name the minimap draws its panel by. */
    final void draw(Graphics graphics, int partGroup, int x, int y, int flip, int rotX, int rotY)
    {
        drawParts(graphics, partGroup, x, y, flip, rotX, rotY);
    }

    /** Draws a font's glyph (its part group) at (x, y) in the palette tintColor, as drawParts does. */
    final void drawFrame(Graphics graphics, int glyph, int x, int y, int flip, int rotX, int rotY)
    {
        currentPalette = tintColor;
        drawParts(graphics, glyph, x, y, flip, rotX, rotY);
    }

    /**
     * sprites is static, so this replaces the array for every loader. Type 1 drawFrame reads it at
     * index 76.
     */
    public final void allocateImages()
    {
        sprites = new Image[entryCount];
    }

    /**
     * Copies frames 0, 1 and 3 to 7 (frame 2 is skipped) of palette slot icnId into iconImages.
     * buildImages must have filled that slot first.
     */
    public final void setIcons(int icnId)
    {
        iconImages[0] = frameImages[icnId][0];
        iconImages[1] = frameImages[icnId][1];
        iconImages[2] = frameImages[icnId][3];
        iconImages[3] = frameImages[icnId][4];
        iconImages[4] = frameImages[icnId][5];
        iconImages[5] = frameImages[icnId][6];
        iconImages[6] = frameImages[icnId][7];
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Shared table of loader instances, referenced statically by other code.
     */
    public static ResourceLoader loaders[];
    /**
     * The same table under the name the screens read it by, made here with room for the sets 0
     * to 26 (the fonts are 24 to 26).
     */
    public static ResourceLoader sharedSets[] = loaders = new ResourceLoader[27];
    /**
     * The same table under the names the match screens read it by: the icon sets (17 the match
     * facts' icons) and the panels (6 the minimap's).
     */
    public static ResourceLoader icons[] = loaders, panels[] = loaders;
    /**
     * Selects the parsing, palette and drawing branches throughout this class.
     */
    public int type;
    boolean compactFrames;
    int entryCount;
    byte frameWidths[];
    byte frameHeights[];
    byte partCounts[];
    short partStarts[];
    byte partExtra[];
    /**
     * Four shorts per part: id low byte, x offset, y offset and flags. The flags hold flip bits in
     * the low nibble, bit 0x10 for a nested group and bits 0xc0 for the upper id bits.
     */
    short partData[];
    byte cellCounts[];
    short cellStarts[];
    /**
     * Five bytes per cell, located through cellStarts times 5.
     */
    byte cellData[];
    int palettes[][];
    int paletteCount;
    /**
     * Palette or image slot used by every draw and decode. Bit 0x40 is a flag that drawParts
     * clears.
     */
    int currentPalette;
    /**
     * The palette a font's glyphs are drawn in, set from the text's colour; it stays set until the
     * next text sets it.
     */
    int tintColor;
    /**
     * Set by parse and by nothing else here; it records whether a palette has non-opaque entries.
     */
    boolean hasAlpha;
    short codec;
    int codecMask;
    int codecShift;
    /**
     * All frames' encoded bytes concatenated, with each frame's start kept in pixelOffsets.
     */
    byte pixelIndices[];
    int pixelOffsets[];
    Image frameImages[][];
    /**
     * Filled only by type 0 parses and shared by all loaders as the source rows for setPalette.
     */
    public static int colorTable[][];
    /**
     * Static, so concurrent parses would share it; loadResource sets it only around its own parse
     * call.
     */
    static boolean doubleOffsets = false;
    /**
     * Scratch output of decodePixels, reused by every loader and every call.
     */
    static int pixelBuffer[] = new int[32000];
    /**
     * Rows are indexed by mode or currentPalette; setPalette fills only the first 32 entries of a
     * row.
     */
    static int paletteCache[][] = new int[66][44];
    public static Image sprites[];
    /**
     * Seven icon Images drawn by type 0 loaders for frames 253 to 259, filled by setIcons.
     */
    public static Image iconImages[] = new Image[7];

}

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Provides static helpers for a screen renderer and draws the difficulty and team selection
 * screens. Little-endian readers decode integers either from a caller's DataInputStream or from
 * the shared paged resource stream, and seekPage must position that stream before the page readers
 * are used. Text width is measured by mapping characters to glyph indices and summing advances
 * from font sets in ResourceLoader.sharedSets. Integer-only math helpers cover fixed-point square
 * roots and distance estimates, and table queries read fixed-stride records from Game byte arrays.
 * All state is shared through static Game fields, and the drawing methods read the current
 * selection from them.
 */
public class ScreenRenderer extends GameState {

    /**
     * Assembles two bytes low-first, so bytes 0x34 then 0x12 give 0x1234; masking with 0xFF keeps
     * the signed readByte values from sign-extending into the high bits.
     */
    static int readShortLE(DataInputStream stream) throws Exception {
        int byte0 = 0, byte1 = 0;
        byte0 = stream.readByte() & 0xFF;
        byte1 = stream.readByte() & 0xFF;
        return byte0 | (byte1 << 8);
    }

    /**
     * Same little-endian assembly over four bytes, so the top byte's high bit becomes the sign of
     * the returned int.
     */
    static int readIntLE(DataInputStream dataInputStream) throws Exception {
        int byte0 = 0, byte1 = 0, byte2 = 0, byte3 = 0;
        byte0 = dataInputStream.readByte() & 0xFF;
        byte1 = dataInputStream.readByte() & 0xFF;
        byte2 = dataInputStream.readByte() & 0xFF;
        byte3 = dataInputStream.readByte() & 0xFF;
        return byte0 | (byte1 << 8) | (byte2 << 16) | (byte3 << 24);
    }

    /**
     * Adding size before the modulo lets an index one lap below zero wrap, for example index -1
     * with size 5 gives 4.
     */
    static int wrapIndex(int index, int size) {
        return (index + size) % size;
    }

    /**
     * Delegates to Game.textLayout with both trailing flags false, so only the computed size is
     * used.
     */
    public static int measureText(String string, int charWidth, int height, int firstRow, int lastRow, int numGlyphs, int padding, int fontSet) {
        return Game.textLayout(string, charWidth, height, firstRow, lastRow, numGlyphs, padding, fontSet, false, false);
    }

    static int measureSmallText(String string) {
        return Game.textWidth(string, 2);
    }

    /**
     * Scans the ten thresholds in the row chosen by whether the team id is below 100 and takes the
     * weight of the first one the rating reaches, then doubles it; a rating below all ten
     * thresholds yields 0.
     */
    static int getTierWeight(int team) {
        int rating = Game.teamRating(team);
        int row = Game.teamIds[team] < 100 ? 0 : 1;
        if (Game.teamIds[team] != -1) {
            row = Game.teamIds[team] < 100 ? 0 : 1;
        }
        int weight = 0;
        for (int i = 0; i < 10; i++) {
            if (rating >= Game.ratingThresholds[row][i]) {
                weight = Game.tierWeights[i];
                break;
            }
        }
        return weight * 2;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * When the delta is larger in magnitude than the threshold, it is replaced by the threshold's
     * magnitude plus a step of 1, 2 or 4 chosen by the delta's size, keeping the delta's sign.
     * Example: delta 30 with threshold -10 gives 2 + 10 = 12; delta -60 with threshold 10 gives -4
     * - 10 = -14.
     */
    static int adjustDelta(int delta, int threshold) {
        if (Math.abs(delta) > Math.abs(threshold)) {
            if (delta > 0) {
                int inc = (delta >= 16) ? ((delta > 50) ? 4 : 2) : 1;
                delta = (threshold > 0) ? (inc + threshold) : (inc - threshold);
            } else {
                int inc = (delta > -16) ? -1 : ((delta < -50) ? -4 : -2);
                delta = (threshold < 0) ? (inc + threshold) : (inc - threshold);
            }
        }
        return delta;
    }

    /**
     * Maps a global entry number to its page, switching the open page file only when the page
     * changes, and returns the entry's payload length after its leading byte has been consumed.
     */
    static int seekPage(int offset) throws Exception {
        int index, segId;
        int start, result;

        // Walks down from the last page to the first whose start is not greater than the offset;
        // the empty loop body is intentional.
        for (index = Game.pageCount - 1; index >= 0 && Game.pageStarts[index] > offset; index--) {
        }
        segId = index;

        if (Game.currentPage != segId) {
            Game.currentPage = segId;
            // The previous page's stream is closed before a new file is opened, since
            // Game.pageStream is replaced below.
            DealEngine.closeResource();

            // Page 0 lives in the base file name and later pages use a ".n" suffix; only page 0
            // carries a header of two shorts plus one short per page that must be skipped before
            // the segment index.
            if (Game.currentPage == 0) {
                Game.pageStream = Game.openStream(Game.pageFileName);

                // skip the index header of the first page
                readPageShort();
                readPageShort();

                for (int i = 0; i < Game.pageCount; i++) {
                    readPageShort();
                }
            } else {
                Game.pageStream = Game.openStream(Game.pageFileName + "." + Game.currentPage);
            }

            DealEngine.readSegmentIndex();
        } else if (Game.pageStream == null) {
            if (Game.currentPage == 0) {
                Game.pageStream = Game.openStream(Game.pageFileName);
            } else {
                Game.pageStream = Game.openStream(Game.pageFileName + "." + Game.currentPage);
            }
        }

        // Converts to an index local to the page; the entry length is the gap to the next entry's
        // offset minus the one byte consumed below, so offsets 100 and 110 give a length of 9.
        result = offset - Game.pageStarts[segId];
        start = Game.entryOffsets[result];
        result = Game.entryOffsets[result + 1] - Game.entryOffsets[result] - 1;
        DealEngine.seekResource(start);

        readPageByte();

        return result;
    }

    /**
     * Counts only bytes actually returned; at end of stream it returns -1 without advancing
     * Game.pageBytesRead.
     */
    private static int readPageByte() throws Exception {
        int value;
        if ((value = Game.pageStream.read()) >= 0) {
            Game.pageBytesRead++;
        }

        return value;
    }

    /**
     * Little-endian read through readPageByte, so each byte also advances the byte counter.
     */
    static int readPageShort() throws Exception {
        int low;
        int high;
        low = readPageByte() & 0xFF;
        high = readPageByte() & 0xFF;
        return low | (high << 8);
    }

    static int readPageInt() throws Exception {
        int byte0;
        int byte1;
        int byte2;
        int byte3;
        byte0 = readPageByte() & 0xFF;
        byte1 = readPageByte() & 0xFF;
        byte2 = readPageByte() & 0xFF;
        byte3 = readPageByte() & 0xFF;
        return byte0 | (byte1 << 8) | (byte2 << 16) | (byte3 << 24);
    }

    /**
     * Loops because a single read may return fewer bytes than requested, then adds the full
     * requested length to Game.pageBytesRead at once.
     */
    static int readPageFully(byte[] out, int off, int len) throws Exception {
        int pos = off;
        int remaining = len;
        int total = 0;

        while (remaining > 0) {
            int count = Game.pageStream.read(out, pos, remaining);
            remaining -= count;
            pos += count;
        }

        Game.pageBytesRead += len;
        return len;
    }

    /**
     * Nearest-neighbour resample to a fixed width using an 8.8 fixed-point step. Game.mapWidth and
     * Game.mapHeight are read after DealEngine.readMapSize is called with the source. For a
     * 200-wide source and dstWidth 100 the ratio is 51200 / 100 = 512, so every second source
     * pixel is kept and the height is halved.
     */
    static int[] scaleImage(int[] src, int dstWidth) {
        DealEngine.readMapSize(src);
        int ratio = (Game.mapWidth << 8) / dstWidth;
        int w = dstWidth;
        int h = (Game.mapHeight << 8) / ratio;

        int[] dst;
        (dst = new int[w * h + 3])[w * h] = w;
        dst[w * h + 1] = h;
        dst[w * h + 2] = src[src.length - 1];

        for (int y = 0; y < h; y++) {
            int rowBase = (y * ratio >> 8) * Game.mapWidth;
            for (int x = 0; x < w; x++) {
                int srcX = x * ratio >> 8;
                dst[x + y * w] = src[srcX + rowBase];
            }
        }

        return dst;
    }

    /**
     * Advances the menu index cyclically within the span starting at Game.menuStart, except that
     * index 6 always leads to 3. With start 2 and length 3 the sequence is 2, 3, 4, 2.
     */
    static int nextState() {
        int start, span;
        if (Game.menuIndex == 6) return 3;
        start = Game.menuStart;
        span = Game.menuLength;
        return (Game.menuIndex < start + span - 1) ? Game.menuIndex + 1 : start;
    }

    /**
     * Counts pieces separated by '^', so "a^b" gives 2 and a string without separators, including
     * the empty one, gives 1.
     */
    public static int countSegments(String s) {
        int count = 1;
        int idx = -1;
        while ((idx = s.indexOf('^', idx + 1)) >= 0) count++;
        return count;
    }

    static int charToGlyph(char c) {
        final String CHARSET =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                        "abcdefghijklmnopqrstuvwxyz" +
                        "0123456789" +
                        ",.;:!?+-/>\"'%#*()=\u00A9@" +
                        "\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF" +
                        "\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6" +
                        "\u00D9\u00DA\u00DB\u00DC" +
                        "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF" +
                        "\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6" +
                        "\u00F9\u00FA\u00FB\u00FC" +
                        "\u00A1\u00BF\u00DF\u06FF" +
                        "\u011E\u0130\u015E\u011F\u0131\u015F" +
                        "\u0104\u0106\u0118\u0141\u0143\u015A\u0179\u017B\u0105\u0107\u0119\u0142\u0144\u015B\u017A\u017C" +
                        "\u010C\u010E\u011A\u0147\u0158\u0160\u0164\u016E\u00DD\u017D" +
                        "\u010D\u010F\u011B\u0148\u0159\u0161\u0165\u016F\u00FD\u017E" +
                        "\u00BA\u00B0\u00A5\u0130&`\u20AC\u00A3$";
        // Letters and digits are mapped by offset from their glyph bases before the table is
        // consulted, so the table is only searched for other characters; an absent character gives
        // -1.
        if (c >= 'A' && c <= 'Z') return (c - 'A') + Game.upperGlyphBase;
        if (c >= 'a' && c <= 'z') return (c - 'a') + Game.lowerGlyphBase;
        if (c >= '0' && c <= '9') return (c - '0') + Game.digitGlyphBase;
        return CHARSET.indexOf(c);
    }

    /**
     * Sums glyph advances with letter spacing after each glyph, then removes the spacing after the
     * last one; an empty string therefore returns minus the spacing.
     */
    static int measureString(String s, int set) {
        int len = s.length();
        int width = 0;
        char ch;
        int id;

        ResourceLoader font = ResourceLoader.sharedSets[24 + set];

        for (int i = 0; i < len; i++) {
            // A character without a glyph is charged 4 plus spacing if it appears in the
            // punctuation list, the set's space width if neither it nor the character 32 code
            // points below it is in the accented list, and nothing otherwise.
            if ((id = charToGlyph(ch = s.charAt(i))) == -1) {
                if (":.-',%#?\u00BF/!\u00A1@*".indexOf(ch) != -1) {
                    width += 4 + Game.letterSpacing[set];
                } else if ("\u00C4\u00D6\u00DC\u00C1\u00C0\u00C9\u00C8\u00CD\u00CC\u00D3\u00D2\u00DA\u00D9\u00C2\u00C3\u00CA\u00D5\u00D4\u00C7\u00D1".indexOf(ch) == -1
                        && "\u00C4\u00D6\u00DC\u00C1\u00C0\u00C9\u00C8\u00CD\u00CC\u00D3\u00D2\u00DA\u00D9\u00C2\u00C3\u00CA\u00D5\u00D4\u00C7\u00D1".indexOf(ch - 32) == -1) {
                    width += Game.spaceWidths[set];
                }
            } else {
                width += getGlyphAdvance(font, id) + Game.letterSpacing[set];
            }
        }

        return width - Game.letterSpacing[set];
    }

    /**
     * Font part data holds four values per glyph; the third is used as the horizontal advance.
     */
    static int getGlyphAdvance(ResourceLoader font, int glyph) {
        return font.partExtra[glyph * 4 + 2];
    }

    /**
     * Reads from a six-slot ring buffer; when head equals tail the queue is empty and the key
     * currently held is returned instead.
     */
    static int nextQueued() {
        if (Game.keyQueueTail == Game.keyQueueHead) {
            return Game.currentKey;
        }
        int key = Game.keyQueue[Game.keyQueueHead];
        Game.keyQueueHead = (byte) ((Game.keyQueueHead + 1) % 6);
        return key;
    }

    /**
     * Translates a key code into a single input bit; negative codes and the digit, newline, space
     * and letter codes listed map to fixed bits, and anything else gives 0.
     */
    static int keyToFlag(int keyCode) {
        int modes = Game.inputMode;
        switch (keyCode) {
            case -1:
                return 0x004000;
            case -2:
                return 0x010000;
            case -3:
                return 0x020000;
            case -4:
                return 0x008000;
            case -5:
                return 0x000100;
            case -7:
                return 0x001000;

            case -6:
                return 0x080000;
            case -9:
                return 0x200000;

            case 10:
                return 0x100000;
            case 32:
                // Space maps to the same bit as '0' only when input mode is 4.
                return 4 == modes ? 0x000400 : 0x800000;

            case 50:
                return 0x000001;
            case 54:
                return 0x000004;
            case 56:
                return 0x000010;
            case 52:
                return 0x000040;
            case 49:
                return 0x000080;
            case 53:
                return 0x000100;
            case 55:
                return 0x000020;
            case 57:
                return 0x000008;
            case 51:
                return 0x000002;

            case 48:
            case 75:
            case 84:
                return 0x000400;
            case 76:
                return 0x000200;
            case 81:
                return 0x400000;
            case 80:
                return 0x040000;
            case -16:
            case 74:
                return 0x000800;
            default:
                return 0;
        }
    }

    /**
     * Returns the floor of log2 by binary search over powers of two. For 1000: 1000 >= 256 gives 8
     * and tests 4096, fails and tests 1024, fails and tests 512, passes, giving 9. Values below 2,
     * including zero and negatives, give 0.
     */
    public static int log2(int value) {
        int exp, shift;
        exp = 0;
        shift = 256;
        if (value >= 65536) {
            exp = 16;
            shift = 16777216;
        }
        if (value >= shift) {
            exp += 8;
            shift <<= 4;
        } else {
            shift >>= 4;
        }

        if (value >= shift) {
            exp += 4;
            shift <<= 2;
        } else {
            shift >>= 2;
        }

        if (value >= shift) {
            exp += 2;
            shift <<= 1;
        } else {
            shift >>= 1;
        }

        if (value >= shift) {
            exp++;
        }

        return exp;
    }

    /**
     * The upper bound is tested first, so if min exceeds max the result is max.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) return max;
        if (value < min) return min;

        return value;
    }

    /**
     * Returns a value in the inclusive range, swapping reversed bounds first; equal bounds return
     * immediately without using the generator.
     */
    public static int randomRange(int low, int high) {
        if (high == low) return low;
        if (high < low) {
            int tmp = high;
            high = low;
            low = tmp;
        }

        return Math.abs(Game.random.nextInt()) % (high - low + 1) + low;
    }

    /**
     * Estimates vector length as max plus 3/8 of min, using shifts: for (300, 400) it gives 700 -
     * 150 - 75 + 37 = 512.
     */
    public static int approxMagnitude(int x, int y) {
        int tmp;
        tmp = -x;
        if (x < 0) {
            x = tmp;
        }

        tmp = -y;
        if (y < 0) {
            y = tmp;
        }

        tmp = x > y ? y : x;
        x = x + y - (tmp >> 1) - (tmp >> 2) + (tmp >> 3);

        return x;
    }

    /**
     * Squares each coordinate with a shift of 8 so the sum stays in fixed-point scale, and isqrt's
     * factor of 256 brings the root back to the input units.
     */
    public static int approxDistance(int x, int y) {
        int tmp;
        tmp = -x;
        if (x < 0) {
            x = tmp;
        }

        tmp = -y;
        if (y < 0) {
            y = tmp;
        }

        return isqrt((x >> 8) * x + (y >> 8) * y);
    }


    /**
     * Applies a fixed linear transform to the vector, scales the second component by 1 + 1/2 + 1/4
     * and estimates its length with approxMagnitude; the second component depends only on y
     * because the x term is multiplied by zero.
     */
    public static int approxLength(int x, int y) {
        int newX = y * -315 / 672 + x * 1293 / 1056;
        int newY = y * 629 / 672 + x * 0 / 1056;
        return approxMagnitude(newX, newY + (newY >> 1) + (newY >> 2));
    }

    // Newton iteration on a value scaled by 256
    public static int isqrt(int value) {
        // Non-positive input returns 0, which also prevents the division by the estimate from
        // seeing zero.
        if (value <= 0) {
            return 0;
        }
        int estimate = value;

        while (true) {
            // Each step averages the estimate with value * 256 / estimate, converging toward the
            // square root of value * 256; iteration stops once two estimates differ by less than
            // 256 and returns the earlier one.
            int next = estimate + value / estimate * 256 >> 1;
            if ((estimate >= next ? estimate - next : next - estimate) < 256) {
                return estimate;
            }
            estimate = next;
        }
    }

    /**
     * Rows in the stat table are 7 entries wide and only the first 6 are summed, so level 2 adds
     * entries 14 to 19.
     */
    static int sumRow(int level) {
        int level1 = 0;
        for (int col = 0; col < 6; col++) {
            int index = 7 * level + col;
            level1 += Game.statTable[index];
        }
        return level1;
    }

    static int findSlot(int index) {
        // Under this round condition the index is shifted by (index + 1) / 8 - 1, for example 3
        // becomes 2 and 7 stays 7.
        if (Game.currentRound < 15 && Game.roundCount > 5) index += (index + 1) / 8 - 1;

        // Records of 20 bytes start at 3798, 21 per index; the scan runs from slot 10 down and
        // returns the first whose byte at offset 4 has low nibble 4, or 8 when none does.
        for (int i = 10; i >= 0; i--) {
            int entryOffset = 3798 + (index * 21 + i) * 20;
            int headByte = entryOffset + 2;
            if ((Game.recordData[headByte + 2] & 0xF) == 4) return i;
        }
        return 8;
    }

    /**
     * Binary search on an ascending array returning the first position whose value exceeds the
     * key. For {1, 3, 5}, key 3 gives 2 and key 5 gives 3, the array length; a null array gives
     * -1.
     */
    public static int searchShortsUpper(int key, short[] arr) {
        if (arr == null) return -1;
        int lo, hi;
        lo = 0;
        hi = arr.length - 1;
        do {
            int mid = (lo + hi) / 2;
            if (arr[mid] > key) {
                hi = mid - 1;
            } else {
                if (arr[mid] <= key) {
                    lo = mid + 1;
                }
            }
            int result;
            if (lo > hi) {
                result = (arr[mid] > key) ? mid : lo;
                return result;
            }
        } while (true);
    }

    /**
     * Scans from the end so the last matching position is returned; a null array or no match gives
     * -1.
     */
    public static int lastIndexOfShort(int value, short[] array) {
        if (array == null) {
            return -1;
        }
        for (int i = array.length - 1; i >= 0; --i) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rule data is laid out as 1260 bytes per type, 42 per entry, giving 30 entries per type; byte
     * 34 of an entry holds its flags.
     */
    static int readRuleByte(int type, int index) {
        int base = 1260;
        int stride = 42;
        int offset = 34;
        return Game.ruleData[type * base + index * stride + offset];
    }

    /**
     * Returns the first entry in [start, end) whose flag byte shares a bit with the mask, or -1.
     */
    static int findFlagIndex(int type, int flag, int start, int end) {
        for (int i = start; i < end; i++) {
            if ((Game.ruleData[type * 1260 + i * 42 + 34] & flag) != 0) return i;
        }
        return -1;
    }

    static int getUnsignedByte(int index) {
        return Game.tableBytes[index] & 0xFF;
    }

    /**
     * Reads a big-endian 16-bit value from rows of 30 values (60 bytes); the cast to short
     * sign-extends it.
     */
    public static int getShortAt(int index, int shift) {
        short result = (short) ((Game.shortData[index * 30 * 2 + shift * 2] << 8 & 0xFF00) | (Game.shortData[index * 30 * 2 + shift * 2 + 1] & 0xFF));
        return result;
    }

    /**
     * Converts the slot's two-bit mode to bits per unit: 0 gives 8, 1 gives 1, 2 gives 2, 3 gives
     * 4; any other mode is returned unchanged.
     */
    static int getBitWidth(int index, int reserved) {
        int result = MatchState.states[index].slots[reserved].bitMode;
        switch (MatchState.states[index].slots[reserved].bitMode) {
            case 2:
                result = 2;
                break;
            case 1:
                result = 1;
                break;
            case 3:
                result = 4;
                break;
            case 0:
                result = 8;
        }
        return result;
    }

    /**
     * Counts flagged entries from start up to the size of roster 0, whatever type is passed.
     */
    static int countFlags(int type, int flag, int start) {
        int cnt = 0;

        for (int i = start; i < Game.rosterSizes[0]; i++) {
            if ((Game.ruleData[type * 1260 + i * 42 + 34] & flag) != 0) cnt++;
        }
        return cnt;
    }

    /**
     * Display mode 0 picks the first value, mode 1 the second, and every other mode the third.
     */
    public static int selectByMode(int value, int valueModeThree, int valueDefault) {

        if (Game.displayMode == 0) {
            return value;
        } else if (Game.displayMode == 1) {
            return valueModeThree;
        } else {
            return valueDefault;
        }
    }

    /**
     * Repeated multiplication; a zero or negative exponent returns 1 and large results wrap
     * around.
     */
    static int powInt(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    // Maps a key code to a key slot; some keys depend on the last typed character
    public static int keyToIndex(int keyCode) {

        switch (keyCode) {
            case '0':
                return 0x1a;
            case '1':
                if (AppCanvas.lastChar == 'z' || AppCanvas.lastChar == 'Z') {
                    Game.keyChars[19][2] = '1';
                    return 19;
                } else {
                    return 1;
                }
            case '2':
                return 2;

            case '3':
                return 3;

            case '4':
                return 0xB;
            case '5':
                return 0xC;
            case '6':
                return 0xD;
            case '7':
                if ((AppCanvas.lastChar == 'w') || (AppCanvas.lastChar == 'W')) {
                    Game.keyChars[1][2] = '7';
                    return 1;
                } else if (AppCanvas.lastChar == 'y' || AppCanvas.lastChar == 'Y') {
                    return 5;
                } else {
                    return 19;
                }
            case '8':
                return 20;

            case '9':
                return 0x15;
            case '*':
                if (AppCanvas.lastChar == 'q' || AppCanvas.lastChar == 'Q')
                    return 0;
                else
                    return 0xA;

            case '#':
                if (AppCanvas.lastChar == 'a' || AppCanvas.lastChar == 'A')
                    return 0xA;
                else
                    return 0;
            case 'G':
                return 14;
            case 'H':
                return 15;
            case 'I':
                return 7;
            case 'J':
                return 0x10;
            case 'K':
                return 17;
            case 'L':
                return 18;
            case 'N':
                return 24;
            case 'M':
                return 0x19;
            case 'O':
                return 8;
            case 'P':
                return 9;
            case 'U':
                return 6;
            case 'T':
                return 4;

            case 'B':
                return 0x17;
            case 'V':
                return 0x16;
            case 'Y':
                if (AppCanvas.lastChar == 'z' || AppCanvas.lastChar == 'Z') {
                    return 19;
                }
                return 5;
        }
        return -1;
    }

    static void drawDifficulty() {
        int state;

        // The clip is reset to the full 320 by 240 screen before drawing.
        Game.graphics.setClip(0, 0, 320, 240);

        state = 82;

        if (Game.difficulty == 1) {
            state = 84;
        } else if (Game.difficulty == 8) {
            state = 83;
        }

        // While the timer is below 15 per difficulty step, the transition cell replaces the
        // level-specific header, chosen by whether difficulty rose; at difficulty 4 this holds
        // while the timer is under 60.
        if (Game.difficultyTimer < Game.difficulty * 15) {
            if (Game.difficulty > Game.previousDifficulty) {
                state = 86;
            } else {
                state = 85;
            }
        }

        ResourceLoader.sharedSets[4].drawCell(Game.graphics, state, 0, 10, 159, 0, 0, 0);

        // The second cell depends only on the difficulty: 8, 4 and 2 have their own cells and
        // every other value shares one.
        if (Game.difficulty == 8) {
            state = 89;
        } else if (Game.difficulty == 4) {
            state = 88;
        } else if (Game.difficulty == 2) {
            state = 87;
        } else {
            state = 90;
        }

        ResourceLoader.sharedSets[4].drawCell(Game.graphics, state, 0, 45, 162, 0, 0, 0);
    }

    static void drawTeamScreen() {
        int index;
        int i;
        int logoX;
        int teamY;
        int logoY;
        int persCount;
        byte[] persIndices;

        index = Game.selectedTeam;

        Game.graphics.setColor(0xE6E6EA);

        // Identity order 0..rosterSizes[index]-1
        persCount = Game.rosterSizes[index];
        persIndices = new byte[persCount];
        for (i = 0; i < persCount; i++) {
            persIndices[i] = (byte) i;
        }

        // Swap up to three pairs of entries given by the team's swap slots
        for (i = 0; i < 3; i++) {
            if (Game.swapSlots[index * 6 + i] != -1) {
                byte tmp = persIndices[Game.swapSlots[index * 6 + i]];
                persIndices[Game.swapSlots[index * 6 + i]] = persIndices[Game.swapSlots[index * 6 + i + 3]];
                persIndices[Game.swapSlots[index * 6 + i + 3]] = tmp;
            }
        }

        measureString("99%", 2);
        MenuScreen.instance.panel.drawFrame(Game.graphics, 16, 0, 7, 56, 0, 0);

        // Drawing order matters: the frame is drawn first, then the unit list, team bar and unit
        // info, so the header text and team name are drawn over them.
        drawUnitList(Game.selectedTeam);
        Game.drawTeamBar(10, 195, Game.selectedTeam);

        logoX = 270;
        teamY = 54;

        drawUnitInfo(Game.selectedUnit);

        Game.drawText(Game.graphics, Game.getText(14).toUpperCase(), logoX, teamY, 1, 2, 0);

        logoY = 76;

        // The logo border is drawn only when logos have been loaded.
        if (Game.teamLogos != null) {
            DealEngine.drawBorder(index, 7, 58);
        }

        Game.drawText(Game.graphics, (Game.gameMode == 10 && index == 0) ? Game.teamNames[0] : Game.teamNames[index], 6, logoY, 1, 1, 1);

        MenuScreen.instance.panel.drawSprite(Game.graphics, 94, 292, 51, 0, 0, 0);
    }


/**
 * Draws the match and menu screens on a 320x240 canvas and applies the player-list choice. All
 * methods read and write static state on GameState and MatchState and draw through
 * GameState.graphics. The scroll counters (listScroll, tickerX, scrollTextX, slideOffset) move a
 * step on every call, so these methods animate only when called once per frame. drawUnitList and
 * drawPartyRow lay out the eleven field slots and four bench slots and mark cursorSlot and
 * selectedSlot. applySelection then uses those two slots to swap units or to hand control to
 * another unit, and changes the game state.
 */
   /**
    * Fills the right-hand panel with a stat sheet for one slot on the current side. Each row draws
    * a label left-aligned at x 223 and its value right-anchored at x 311 (align 4, which
    * drawWrappedText also treats as subtracting the full text width).
    */
   private static void drawUnitInfo(int slot) {
      String name = Game.playerNames[GameState.currentSide][slot];
      byte[] s = null;
      // Slots 0-10 get live stats written into the shared statsBuffer by fillStats. Any higher
      // slot reads a stored reserve array chosen by currentSide*3+reserveIndex, so the slot number
      // itself does not pick the reserve: side 1 with reserveIndex 2 gives array 5.
      if(slot < 11) {
         Unit u = MatchState.teams[GameState.currentSide].units[slot];
         u.fillStats(GameState.statsBuffer);
         s = GameState.statsBuffer;
      } else {
         s = GameState.reserveStats[GameState.currentSide * 3 + GameState.reserveIndex];
      }

      GameState.graphics.setColor(16777215);
      GameState.graphics.fillRect(221, 50, 98, 165);
      GameState.drawString(GameState.graphics, new StringBuffer().append(name).append(" :").toString(), 223, 66, 2, 1, 0);
      GameState.graphics.setColor(7895160);
      GameState.graphics.setClip(0, 0, 320, 240);
      GameState.drawString(GameState.graphics, GameState.getText(15), 223, 85, 2, 1, 0);
      GameState.drawString(GameState.graphics, new StringBuffer().append(s[0]).append(" ").append(GameState.getText(417)).toString(), 311, 85, 2, 4, 0);
      GameState.drawString(GameState.graphics, GameState.getText(16), 223, 97, 2, 1, 0);
      // The mask reads the byte as 0..255, so a stored -93 becomes 163 and is shown as 16, text
      // 1014, then 3.
      int apps = s[1] & 255;
      GameState.drawString(GameState.graphics, new StringBuffer().append(apps / 10).append(GameState.getText(1014)).append(apps % 10).append(" ").append(GameState.getText(25)).toString(), 311, 97, 2, 4, 0);
      GameState.drawString(GameState.graphics, GameState.getText(17), 223, 109, 2, 1, 0);
      GameState.drawString(GameState.graphics, new StringBuffer().append("").append(s[2]).toString(), 311, 109, 2, 4, 0);
      GameState.graphics.setColor(7895160);
      GameState.graphics.setClip(0, 0, 320, 240);
      GameState.drawString(GameState.graphics, GameState.getText(18), 223, 121, 2, 1, 0);
      GameState.drawString(GameState.graphics, new StringBuffer().append("").append(s[3]).toString(), 311, 121, 2, 4, 0);
      GameState.drawString(GameState.graphics, GameState.getText(19), 223, 133, 2, 1, 0);
      // Index 4 holds the maximum and index 5 the current value, and the row shows current/max.
      // Indices 6 and 7 below follow the same order.
      byte maxA = s[4];
      byte curA = s[5];
      GameState.drawString(GameState.graphics, new StringBuffer().append(curA).append("/").append(maxA).toString(), 311, 133, 2, 4, 0);
      GameState.graphics.setColor(7895160);
      GameState.graphics.setClip(0, 0, 320, 240);
      GameState.drawString(GameState.graphics, GameState.getText(20), 223, 155, 2, 1, 0);
      byte maxB = s[6];
      byte curB = s[7];
      GameState.drawString(GameState.graphics, new StringBuffer().append("").append(curB).append("/").append(maxB).toString(), 311, 155, 2, 4, 0);
      GameState.drawString(GameState.graphics, GameState.getText(21), 223, 167, 2, 1, 0);
      GameState.drawString(GameState.graphics, new StringBuffer().append("").append(s[8]).toString(), 311, 167, 2, 4, 0);
      GameState.drawString(GameState.graphics, GameState.getText(22), 223, 179, 2, 1, 0);
      // Unlike the pairs above, indices 9 and 10 are shown in stored order.
      GameState.drawString(GameState.graphics, new StringBuffer().append(s[9]).append("/").append(s[10]).toString(), 311, 179, 2, 4, 0);
      GameState.drawString(GameState.graphics, GameState.getText(23), 223, 191, 2, 1, 0);
      GameState.drawString(GameState.graphics, new StringBuffer().append("").append(s[11]).toString(), 311, 191, 2, 4, 0);
      GameState.graphics.setColor(7895160);
      GameState.graphics.setClip(0, 0, 320, 240);
      GameState.drawString(GameState.graphics, GameState.getText(24), 223, 203, 2, 1, 0);
      GameState.drawString(GameState.graphics, new StringBuffer().append(s[12]).append("/").append(s[13]).toString(), 311, 203, 2, 4, 0);
   }

   /**
    * Draws the scrolling fixture list for the current round inside a panel. Each fixture uses four
    * entries of fixtures: two team indices that map through teamIds, then two scores. listY starts
    * at listScroll and grows with each header and row. Only rows that fall inside the panel window
    * are drawn, so changing listScroll scrolls the whole list.
    */
   static void drawRoundList() {
      short pendingTeam = -1;
      GameState.graphics.setClip(0, 0, 320, 240);
      GameState.drawPanel(25, 65, 270, 97);
      if(GameState.menuMode == 4) {
         int offset;
         // The offset shifts which text id names the knockout round. It is 4 while screen 115 has
         // not finished sub-screen 3, and 3 otherwise. For example, roundIndex 20 with offset 3
         // gives text 567+20-15-3 = 569.
         if(GameState.screenId == 115 && (GameState.subScreen != 3 || !GameState.subScreenDone)) {
            offset = 4;
         } else {
            offset = 3;
         }

         if(!GameState.knockoutStage) {
            GameState.drawTitle(5, 48, GameState.getText(566), 1, 0, 2);
         } else {
            GameState.drawTitle(5, 48, GameState.getText(567 + GameState.roundIndex - 15 - offset), 1, 0, 2);
         }
      }

      GameState.fixtureCount = 0;
      // Rounds up to 14 always list 28 fixtures and rounds 15-18 list 8. Later rounds count
      // fixtures until the first one whose first entry is -1, up to 4.
      if(GameState.roundIndex <= 14) {
         GameState.fixtureCount = 28;
      } else if(GameState.roundIndex <= 18) {
         GameState.fixtureCount = 8;
      } else {
         while(GameState.fixtureCount < 4 && GameState.fixtures[GameState.fixtureCount * 4] != -1) {
            ++GameState.fixtureCount;
         }
      }

      GameState.listY = GameState.listScroll;

      for(int i = 0; i < GameState.fixtureCount; ++i) {
         // In group play under menu modes 1 and 4, a lettered header comes before every 4 fixtures
         // up to round 14 and every 2 after it. The letter is 65 + (i >> shift), so with a shift
         // of 2 fixtures 0-3 get 'A' and 4-7 get 'B'.
         if(i % (GameState.roundIndex > 14?2:4) == 0 && !GameState.knockoutStage && (GameState.menuMode == 1 || GameState.menuMode == 4)) {
            GameState.listY += 27;
            if(GameState.listY > 65 + GameState.fontHeights[2] && GameState.listY < 152 - GameState.fontHeights[2]) {
               GameState.drawString(GameState.graphics, new StringBuffer().append(GameState.getText(565)).append(" ").append((char)(65 + (i >> (GameState.roundIndex > 14?1:2)))).toString(), 45, GameState.listY + 3, 2, 1, 0);
            }

            GameState.listY += 4;
         }

         GameState.listY += 18;
         // Rows are drawn only while listY is between 77 and 152, which keeps them inside the
         // panel.
         if(GameState.listY > 77 && GameState.listY < 152) {
            // When either side has no team yet (teamIds is -1), the other side's team id is kept
            // in pendingTeam. It carries across rows until the fourth row of the group.
            if(GameState.teamIds[GameState.fixtures[i * 4 + 1]] == -1 || GameState.teamIds[GameState.fixtures[i * 4 + 0]] == -1) {
               pendingTeam = GameState.teamIds[GameState.fixtures[i * 4 + 1]] == -1?GameState.teamIds[GameState.fixtures[i * 4 + 0]]:GameState.teamIds[GameState.fixtures[i * 4 + 1]];
            }

            // Before round 15, on the fourth row of a group with a pending team, that team alone
            // is drawn with text 975 in place of a fixture. pendingTeam is then cleared so the
            // next group starts empty.
            if(i % 4 == 3 && pendingTeam != -1 && GameState.roundIndex < 15) {
               // the user's team blinks
               if(GameState.fixtures[i * 4 + 1] != GameState.userTeams[0] && GameState.fixtures[i * 4 + 0] != GameState.userTeams[0] || GameState.frameCount % 10 < 5) {
                  DrawUtil.drawSprite(GameState.graphics, pendingTeam, 45, GameState.listY);
                  DrawUtil.drawSelectionBox(GameState.graphics, 45, GameState.listY);
               }

               GameState.drawString(GameState.graphics, GameState.getText(975), 80, GameState.listY + 3, 2, 1, 0);
               pendingTeam = -1;
            } else {
               // Each side runs its own blink test, so only the side holding the user's team is
               // hidden during frames where frameCount % 10 is 5-9.
               if(GameState.fixtures[i * 4 + 0] != GameState.userTeams[0] || GameState.frameCount % 10 < 5) {
                  DrawUtil.drawSprite(GameState.graphics, GameState.teamIds[GameState.fixtures[i * 4 + 0]], 45, GameState.listY);
                  DrawUtil.drawSelectionBox(GameState.graphics, 45, GameState.listY);
               }

               GameState.drawString(GameState.graphics, GameState.teamNames[GameState.teamIds[GameState.fixtures[i * 4 + 0]]], 80, GameState.listY + 3, 2, 1, 0);
               if(GameState.fixtures[i * 4 + 1] != GameState.userTeams[0] || GameState.frameCount % 10 < 5) {
                  DrawUtil.drawSprite(GameState.graphics, GameState.teamIds[GameState.fixtures[i * 4 + 1]], 254, GameState.listY);
                  DrawUtil.drawSelectionBox(GameState.graphics, 254, GameState.listY);
               }

               GameState.drawString(GameState.graphics, GameState.teamNames[GameState.teamIds[GameState.fixtures[i * 4 + 1]]], 240, GameState.listY + 3, 2, 4, 0);
               // Scores appear only on screen 115. Other screens show the fixed text 1022 between
               // the two names.
               if(GameState.screenId == 115) {
                  GameState.drawString(GameState.graphics, new StringBuffer().append(GameState.fixtures[i * 4 + 2 + 0]).append(GameState.getText(1021)).append(GameState.fixtures[i * 4 + 3 - 0]).toString(), 161, GameState.listY + 3, 2, 2, 0);
               } else {
                  GameState.drawString(GameState.graphics, GameState.getText(1022), 160, GameState.listY + 3, 2, 2, 0);
               }
            }
         }
      }

      // The list moves up one pixel per call. Once its bottom, estimated as fixtureCount * 2 (or 3
      // in group menu mode 4) * 21 / 2, passes the limit, it restarts at 114. For example, 8
      // knockout fixtures give 168, so the list resets when listScroll falls below 65 - 168 =
      // -103.
      --GameState.listScroll;
      if(GameState.listScroll + GameState.fixtureCount * (GameState.knockoutStage || GameState.menuMode != 4?2:3) * 21 / 2 < (GameState.roundIndex <= 14?300:65)) {
         GameState.listScroll = 114;
      }

   }

   /**
    * Draws sprite frame 5 and frame 5+scrollFrame-1, clipped to a strip at x 299 that is as wide
    * as frame 5. Both frames are shifted left by slideOffset, and a negative offset is drawn as 0.
    */
   static void drawTicker() {
      GameState.graphics.setClip(299, -1, GameState.uiSprites.frameWidths[5], GameState.uiSprites.frameHeights[5]);
      GameState.uiSprites.drawFrame(GameState.graphics, 5, 299 - Math.max(0, GameState.slideOffset) + 0, -1, 0);
      GameState.uiSprites.drawFrame(GameState.graphics, 5 + GameState.scrollFrame - 1, 301 - Math.max(0, GameState.slideOffset) + 0, 2, 0);
      // slideOffset moves by slideSpeed on every call. Once it goes below zero the speed is set to
      // 0, so the slide stops and stays there.
      GameState.slideOffset += GameState.slideSpeed * 1;
      if(GameState.slideOffset < 0) {
         GameState.slideSpeed = 0;
      }

      GameState.graphics.setClip(0, 0, 320, 240);
   }

   /**
    * Draws a bar at y 24, then scrolls tickerText left by 2 pixels per call inside a strip from y
    * 25 to 40.
    */
   private static void drawHeaderTicker() {
      GameState.graphics.setClip(0, 0, 320, 240);
      GameState.drawBar(GameState.graphics, 0, 24, 320, 1, 13, 1);
      GameState.graphics.setClip(0, 25, 320, 15);
      // The width returned by drawString is stored and used for the wrap test below. For example,
      // with a width of 200 the text restarts at x 320 once tickerX drops below -200.
      GameState.tickerWidth = GameState.drawString(GameState.graphics, GameState.tickerText, GameState.tickerX, 32, 2, 17, 1);
      GameState.tickerX -= 2;
      if(GameState.tickerX + GameState.tickerWidth < 0) {
         GameState.tickerX = 320;
      }

      GameState.graphics.setClip(0, 0, 320, 240);
   }

   /**
    * Draws text that fitText breaks into lines, and returns how many lines there are.
    */
   static int drawWrappedText(String text, int x, int y, int lineHeight, int fontIndex, int align, int colorIdx) {
      int left = x;
      int textWidth = GameState.textWidth(text, fontIndex);
      // The left edge comes from the alignment flags: bit 4 subtracts the full width and bit 2
      // subtracts half of it. For example, a 100-pixel text centred at 160 gives left 110. The
      // edge is then kept at 23 or more before fitting.
      if((align & 4) != 0) {
         left -= textWidth;
      } else if((align & 2) != 0) {
         left -= textWidth >> 1;
      }

      if(left < 23) {
         left = 23;
      }

      // lines are separated by '^'
      if((text = DrawUtil.fitText(text, left, 297)) == null) {
         // A null from fitText means nothing is drawn, and 0 lines are returned.
         return 0;
      } else {
         int idx = 0;
         int txtLength = text.length();
         int lineCount = 0;

         while(idx < txtLength) {
            int lineEnd;
            // Takes the next separator. Without one, the rest of the text is the last line.
            if((lineEnd = text.indexOf(94, idx)) == -1) {
               lineEnd = txtLength;
            }

            // Each line is drawn at the original x with the same alignment, not at the clamped
            // left edge. Lines outside y 1..239 are skipped but still counted, so the returned
            // count does not depend on scroll position.
            if(y > 0 && y < 240) {
               String currText = text.substring(idx, lineEnd);
               GameState.drawString(GameState.graphics, currText, x, y, fontIndex, align, colorIdx);
            }

            y += lineHeight;
            // Steps past the separator. A trailing separator ends the loop without adding an empty
            // line.
            idx = lineEnd + 1;
            ++lineCount;
         }

         return lineCount;
      }
   }

   /**
    * Lays out text 939 with drawWrappedLines and sizes the surrounding layout from its line count.
    */
   static void drawCenteredMessage() {
      String message;
      int lines = GameState.drawWrappedLines(message = GameState.getText(939), 160, 82 + GameState.fontHeights[2], 10, 1, 2, 0, -1);
      int linesfix = 45;
      int buttonY = 33;
      // buttonY grows by one font-2 line height for each line beyond four. Three or four lines
      // leave it at 33, and five lines add one height.
      if(lines > 3) {
         buttonY += GameState.fontHeights[2] * (lines - 4);
      }

      // The fade gets buttonY - 45, so a message of up to four lines passes -12.
      updateTitleFade(buttonY - linesfix);
      int ml = countSegments(message);
      // When the message equals text 1269, it is drawn in font 0. It is raised by one font-1
      // height per segment from countSegments, so longer messages start higher.
      if(message.equals(GameState.getText(1269))) {
         GameState.drawString(GameState.graphics, message, 160, 132 - GameState.fontHeights[1] * ml, 0, 2, 0);
      } else {
         GameState.drawString(GameState.graphics, message, 160, 132, 1, 18, 0);
      }

      // The two menuSprites regions are drawn last, so they cover the text.
      GameState.softkeys.SpriteSheet.drawRegion(GameState.graphics, 12, 0, 19, 240, 0, 0);
      GameState.softkeys.SpriteSheet.drawRegion(GameState.graphics, 17, 0, 320, 240, 0, 0);
   }

   /**
    * In swap mode, exchanges the active unit with swapTarget and leaves the menu. Otherwise, moves
    * control from the active unit to the unit at cursorSlot in activeTeam, keeping the motion and
    * animation state continuous. Nothing changes when the cursor is still on the selected slot.
    */
   static void applySelection(boolean closeOnMismatch) {
      if(GameState.swapMode) {
         if(GameState.selectedSlot != GameState.cursorSlot) {
            MatchState.activeUnit.swapWith(GameState.swapTarget, true);
            // In match types 11 and 12, a home unit at a field slot steered by controller 0 is also
            // swapped with activeIndex.
            if((GameState.matchType == 11 || GameState.matchType == 12) && GameState.swapTarget < 11 && MatchState.homeTeam.units[GameState.swapTarget].controller == 0) {
               MatchState.homeTeam.units[GameState.swapTarget].swapWith(MatchState.activeIndex, true);
            }
         }

         // State codes 614, 618, 602 and 616 return to state 2 and restore pendingStatus. Every
         // other code goes to state 4 and closes the menu.
         if(MatchState.stateCode != 614 && MatchState.stateCode != 618 && MatchState.stateCode != 602 && MatchState.stateCode != 616) {
            GameFlow.changeGameState(4);
            GameState.menuOpen = false;
         } else {
            GameFlow.changeGameState(2);
            GameFlow.setStatus(GameState.pendingStatus);
         }

         GameState.selectionActive = false;
      } else {
         if(GameState.selectedSlot != GameState.cursorSlot) {
            int newly_selected_unit = GameState.cursorSlot;
            // Unit.skybox is saved here and written back after the hand-over, so the calls in
            // between leave its value unchanged.
            int temp_skybox = Unit.skybox;
            Unit temp_previously_selected_unit = MatchState.activeUnit;
            // Stopping the effect can change MessagePanel.newMessage, so the flag is saved first
            // and put back afterwards.
            if(Unit.activeEffect != null) {
               boolean newMessage = MessagePanel.newMessage;
               Unit.activeEffect.stop();
               MessagePanel.newMessage = newMessage;
            }

            MatchState.activeIndex = newly_selected_unit;
            MatchState.activeUnit = MatchState.activeTeam.units[MatchState.activeIndex];
            int unit;
            // For restart type 5, the previous unit takes the new unit's state, position and
            // target. The first teammate in state 13 that marked the new unit is switched to mark
            // the previous one. The break means only one teammate is switched.
            if(MatchState.restartType == 5) {
               temp_previously_selected_unit.state = MatchState.activeUnit.state;
               temp_previously_selected_unit.posX = temp_previously_selected_unit.targetX = MatchState.activeUnit.posX;
               temp_previously_selected_unit.posY = temp_previously_selected_unit.targetY = MatchState.activeUnit.posY;

               for(unit = 0; unit < 11; ++unit) {
                  Unit dog;
                  if((dog = temp_previously_selected_unit.team.units[unit]).state == 13 && dog.markTarget == MatchState.activeUnit.unitId) {
                     dog.markTarget = temp_previously_selected_unit.unitId;
                     break;
                  }
               }
            }

            // animFrame and animTimer are exchanged between the two units so both animations
            // continue. Facing is copied in one direction only.
            unit = MatchState.activeUnit.animFrame;
            MatchState.activeUnit.animFrame = temp_previously_selected_unit.animFrame;
            temp_previously_selected_unit.animFrame = unit;
            int GreatSwapping = MatchState.activeUnit.animTimer;
            MatchState.activeUnit.animTimer = temp_previously_selected_unit.animTimer;
            temp_previously_selected_unit.animTimer = GreatSwapping;
            MatchState.activeUnit.facing = temp_previously_selected_unit.facing;
            UnitControl.setIdle(MatchState.activeUnit);
            MatchState.activeUnit.velX = 0;
            MatchState.activeUnit.velY = 0;
            MatchState.activeUnit.velZ = 0;
            MatchState.activeUnit.resetMotion();
            Unit.skybox = temp_skybox;
            GameFlow.setPaused(true);
            GameFlow.updateCamera(true);
            // A high idleTimer and cleared kick and pass queues stop input from before the switch
            // from firing. controlDelay is capped at 5 but never raised.
            MatchState.idleTimer = 10000;
            MatchState.kickQueued = false;
            MatchState.passQueued = false;
            if(MatchState.controlDelay > 5) {
               MatchState.controlDelay = 5;
            }

            // The state is set to -1 after setIdle, so this value replaces whatever setIdle left.
            MatchState.activeUnit.state = -1;
            // In match type 13 during restart types 3-7, picking the keeper takes the set-piece
            // taker away from the user. For types 6 and 7 in interactive mode, it also shows the
            // cursor and puts the taker into state 9. Leaving the keeper gives taker control back.
            if(GameState.matchType == 13 && (MatchState.restartType == 5 || MatchState.restartType == 3 || MatchState.restartType == 6 || MatchState.restartType == 7 || MatchState.restartType == 4)) {
               if(MatchState.activeUnit == Unit.keeper) {
                  MatchState.userControlsTaker = false;
                  MatchState.controlDelay = 5;
                  MatchState.idleTimer = 0;
                  if((MatchState.restartType == 6 || MatchState.restartType == 7) && GameMode.isInteractive()) {
                     InputCursor.showCursor();
                     if(MatchState.setPieceTaker != null) {
                        UnitControl.resetTurnState(MatchState.setPieceTaker, true);
                        MatchState.setPieceTaker.state = 9;
                     }
                  }
               }

               if(temp_previously_selected_unit == Unit.keeper) {
                  MatchState.userControlsTaker = true;
               }
            }
         }

         // When this flag is set, the menu closes and state 4 is entered whether or not the
         // selection changed.
         if(closeOnMismatch) {
            GameFlow.changeGameState(4);
            GameState.menuOpen = false;
         }
      }

   }

   /**
    * Draws the field lineup: each of the eleven slots is placed from its unit's home cell, with
    * markers, a name and, on screen 106, a rating.
    */
   public static void drawUnitList(int side) {
      // On screen 106, side 0's lineup order is reset to slot order 0-10 before drawing.
      if(GameState.screenId == 106) {
         for(int j = 0; j < 11; ++j) {
            GameState.lineupOrder[0][j] = (byte)j;
         }
      }

      int shownSide = side;
      // In versus mode with role 1, the shown side is the current side when useCurrentSide is set,
      // and otherwise side 1.
      if(GameState.versusMode && GameState.versusRole == 1) {
         if(GameState.useCurrentSide) {
            shownSide = GameState.currentSide;
         } else {
            shownSide = 1;
         }
      }

      for(int slot = 0; slot < 11; ++slot) {
         GameState.graphics.setClip(0, 0, 320, 240);
         // Without showAllSlots, only the cursor slot is drawn.
         if(slot <= 10 && (GameState.showAllSlots || slot == GameState.cursorSlot)) {
            MatchState team = shownSide == 0?MatchState.homeTeam:MatchState.awayTeam;
            // The modulo keeps the name index inside the squad. For example, an entry of 23 with
            // squad size 22 reads name 1.
            int nameIndex = GameState.lineupOrder[shownSide][slot] % GameState.squadSizes[shownSide];
            Unit unit;
            // The column offset depends on role: -4 for role 0, +2 for role 1, +5 for role 2 on
            // the positive side and +2 otherwise, and +8 for anything else. projectCell leaves its
            // result in projectedX and projectedY, which all the drawing below uses.
            if((unit = team.units[slot]).role == 0) {
               GameFlow.projectCell(unit.homeCellX - 4, unit.homeCellY + 0, false);
            } else if(unit.role == 1) {
               GameFlow.projectCell(unit.homeCellX + 2, unit.homeCellY + 0, false);
            } else if(unit.role == 2) {
               if(unit.homeCellX > 0) {
                  GameFlow.projectCell(unit.homeCellX + 5, unit.homeCellY + 0, false);
               } else {
                  GameFlow.projectCell(unit.homeCellX + 2, unit.homeCellY + 0, false);
               }
            } else {
               GameFlow.projectCell(unit.homeCellX + 8, unit.homeCellY + 0, false);
            }

            if(slot == GameState.selectedSlot) {
               // The selected slot gets frame 164, drawn before the cursor frame 141, so the
               // cursor marker is drawn on top when both apply.
               GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 164, 3, GameState.projectedX - 63, GameState.projectedY + 15);
            }

            if(slot == GameState.cursorSlot) {
               if(GameState.subScreen != 9 && GameState.menuMode != 10 || GameState.screenId != 301 || !GameState.altLayout) {
                  GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 141, 3, GameState.projectedX - 63, GameState.projectedY + 15);
               } else if(GameState.screenId == 301) {
                  // In the alternate layout on screen 301, the cursor marker moves 14 left and 3
                  // up. It moves 15 back to the right while markerShift is positive.
                  GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 141, 3, GameState.projectedX - 63 - 14 + (GameState.markerShift > 0?15:0), GameState.projectedY + 15 - 3);
               } else {
                  GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 141, 3, GameState.projectedX - 63 - 14, GameState.projectedY + 15 - 3);
               }
            }

            drawPlayerSlot(GameState.projectedX - 63, GameState.projectedY + 15, shownSide, slot);
            int rating = MatchState.teams[shownSide].units[slot].rating;
            String name;
            // Names over six characters are cut to five plus a dot, so "ABCDEFGH" becomes
            // "ABCDE.".
            if((name = Game.playerNames[shownSide][nameIndex]).length() > 6) {
               name = new StringBuffer().append(name.substring(0, 5)).append(".").toString();
            }

            if(GameState.screenId == 106) {
               // The rating is shown as tens, text 1014, then units, placed left of the name using
               // half the name's width. It uses colour 3 for the side's captain slot and 5
               // otherwise. Four leading spaces then push the name clear of it.
               int x = measureString(name, 2);
               String ratingText = new StringBuffer().append(rating / 10).append(GameState.getText(1014)).append(rating % 10).toString();
               GameState.drawString(GameState.graphics, ratingText, GameState.projectedX - (x >> 1) + 0 + 0 - 57, GameState.projectedY + 15 + 5, 2, 4, GameState.captainSlots[side] == slot?3:5);
               name = new StringBuffer().append("    ").append(name).toString();
            }

            GameState.drawString(GameState.graphics, name, GameState.projectedX - 63, GameState.projectedY + 15 + 5, 2, 2, 1);
         }
      }

   }

   /**
    * Draws four bench slots, starting at 11 + benchOffset, as a row of 52-pixel cells. x is moved
    * to the centre of the first cell.
    */
   public static void drawPartyRow(int x, int y) {
      x = x + 26;
      int side = 0;
      if(GameState.versusMode && GameState.versusRole == 1) {
         side = 1;
      }

      for(int i = 11 + GameState.benchOffset; i < 11 + GameState.benchOffset + 4; ++i) {
         int nameIndex = GameState.lineupOrder[side][i] % GameState.squadSizes[side];
         // The clip bounds match the current 52-pixel cell, and clipText is switched on only
         // around each name draw.
         GameState.clipLeft = x - 26;
         GameState.clipRight = x + 26;
         // names too wide for the slot scroll while selected
         if(i == GameState.cursorSlot && (!GameState.selectionActive || GameState.menuOpen || GameState.pendingAction != -1) && measureString(Game.playerNames[side][nameIndex], 2) > 47) {
            GameState.clipText = true;
            GameState.scrollTextWidth = GameState.drawString(GameState.graphics, Game.playerNames[side][nameIndex], GameState.scrollTextX + x, y, 2, 2, i == GameState.cursorSlot?4:9);
            // The offset moves 2 pixels per call. Once the name has fully left on the left, it
            // restarts one text width to the right: a 60-pixel name wraps from below -60 to 60.
            GameState.scrollTextX -= 2;
            GameState.clipText = false;
            if(GameState.scrollTextX < -GameState.scrollTextWidth) {
               GameState.scrollTextX = GameState.scrollTextWidth;
            }
         } else {
            GameState.clipText = true;
            GameState.drawString(GameState.graphics, Game.playerNames[side][nameIndex], x, y, 2, 2, i == GameState.cursorSlot?4:0);
            GameState.clipText = false;
         }

         if(i == GameState.cursorSlot) {
            // The same cursor-marker offsets as in drawUnitList apply here, measured from the cell
            // centre.
            if(GameState.subScreen != 9 && GameState.menuMode != 10 || GameState.screenId != 301 || !GameState.altLayout) {
               GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 141, 3, x, y - 8);
            } else {
               GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 141, 3, x - 14 + (GameState.markerShift > 0?15:0), y - 8 - 3);
            }
         }

         // The slot is drawn over the cursor marker, and the selected marker (frame 165) is drawn
         // after it, on top.
         drawPlayerSlot(x, y - 8, side, i);
         if(i == GameState.selectedSlot) {
            GameState.drawSpriteFrame(GameState.graphics, SpriteBank.sharedSets[6], 165, 3, x, y - 8);
         }

         x += 52;
      }

   }


// Lineup cursor movement, lineup table building, player slot drawing and the
// star, sparkle and streak background effects.

  public static void moveCursor(boolean reverse) {
      // Substitutions still available to the user's team. The sub-slot cursor is clamped below
      // this value, and the sub list is offered only while it is positive. For example, 1 used
      // gives 2 left, so the cursor can be 0 or 1; 3 used gives 0, so the sub list is never
      // entered.
      int needshowsubnums = 3 - Game.substitutionsUsed[Game.userTeam];
//		需要替补数
      boolean[] onField;
      // The array has one flag per entry of team 0's squad and is filled by Game.markSelectable.
      // The bench loops below consult it so that, during a match, the cursor only stops on indices
      // it marked true.
      Game.markSelectable(onField = new boolean[Game.squadSizes[0]], 0, Game.inMatch);

      // Horizontal step backwards (the branch whose trace string is labelled LEFT). The key
      // handled depends on which list has focus: the role columns of the main team, the scrolling
      // bench, or the sub-slot list.
      if (Game.isKeyPressed(64)) {
          if (Game.selectMainTeam) {
              // Roles wrap around and any role whose first grid cell is -1 is skipped, so at least
              // one role column must hold a player. initLineup guarantees this by filling the
              // grid.
              do {
                  Game.currentRole = wrapIndex(--Game.currentRole, Game.roleCount);
              } while (Game.lineupGrid[Game.currentRole][0] == -1);
              // Jumping to a new role resets the selection and row through Game, so the vertical
              // keys continue from wherever that role's selection sits.
              Game.selectedIndex = Game.getRoleSelection(Game.currentRole);
              Game.currentRowIndex = Game.getRowIndex();
          } else if (!Game.substitutesEnabled || needshowsubnums <= 0) {
              do {
                  // Bench entries are squad indices 11 through squadSizes[0]-1. Stepping back from
                  // 11 wraps to the last one.
                  if (Game.selectedIndex > 11)
                      --Game.selectedIndex;
                  else
                      Game.selectedIndex = Game.squadSizes[0] - 1;
                  // currentStartIndex is the first of four visible bench entries, counted from
                  // index 11. For example, with start 2 (showing 13..16), moving to 12 gives
                  // 12-11=1 < 2, so the window scrolls to start 1.
                  if (Game.selectedIndex - 11 < Game.currentStartIndex)
                      --Game.currentStartIndex;
                  // After wrapping to the last entry the window is placed so that entry is its
                  // rightmost cell. With squadSizes[0]=20 the last index is 19, so start becomes
                  // 19-4-11+1=5, showing 16..19.
                  if (Game.selectedIndex == Game.squadSizes[0] - 1)
                      Game.currentStartIndex = Game.selectedIndex - 4 - 11 + 1;
              } while (Game.inMatch && !onField[Game.selectedIndex]);
          } else {
              // The sub cursor stops at 0 instead of wrapping.
              if (Game.substituteCursor > 0)
                  --Game.substituteCursor;
              // substituteSlots holds six entries per team, so this team's block begins at
              // userTeam*6.
              Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
          }
          // Any change of selection asks for a redraw. Horizontal moves return without opening
          // screen 14, unlike the vertical ones.
          Game.needsRepaint = true;


          new StringBuffer().append(" LEFT s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                  .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ")
                  .append(Game.currentRole).append(" currentStartIndex ").append(Game.currentStartIndex)
                  .toString();
          return;

      } else if (Game.isKeyPressed(4)) {
          if (Game.selectMainTeam) {
              do {
                  Game.currentRole = wrapIndex(++Game.currentRole, Game.roleCount);
              } while (Game.lineupGrid[Game.currentRole][0] == -1);
              Game.selectedIndex = Game.getRoleSelection(Game.currentRole);
              Game.currentRowIndex = Game.getRowIndex();
          } else if (!Game.substitutesEnabled ||
                  needshowsubnums <= 0) {
              // Past the last bench index the selection wraps back to 11 and the scroll window
              // returns to 0.
              do {
                  if (Game.selectedIndex < Game.squadSizes[0] - 1)
                      ++Game.selectedIndex;
                  else
                      Game.selectedIndex = 11;
                  // Scrolls when the selection passes the fourth visible cell. For example, with
                  // start 0 the visible range is 11..14, and moving to 15 gives 4 > 3, so start
                  // becomes 1.
                  if (Game.selectedIndex - 11 > Game.currentStartIndex + 4 - 1)
                      ++Game.currentStartIndex;
                  if (Game.selectedIndex == 11)
                      Game.currentStartIndex = 0;
              } while (Game.inMatch && !onField[Game.selectedIndex]);
          } else {
              // Clamped at the last remaining substitution. For example, with 2 left the cursor
              // never exceeds 1.
              if (Game.substituteCursor < needshowsubnums - 1)
                  ++Game.substituteCursor;
              Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
          }

          Game.needsRepaint = true;

          new StringBuffer().append(" RIGHT s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                  .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ")
                  .append(Game.currentRole).toString();
          return;

      } else {
          // Vertical step up (trace string UP). Key repeat is allowed here, unlike the single
          // presses used horizontally.
          if (Input.isKeyRepeat(1, true)) {
              if (Game.selectMainTeam) {
                  // The info scroll restarts whenever the main-team selection moves vertically.
                  Game.infoScroll = 0;
                  if (Game.currentRowIndex > 0) {
                      --Game.currentRowIndex;
                      // The selection follows the role column: lineupGrid[role][row] holds the
                      // squad index in that cell.
                      Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                  } else {
                      // Leaving the top row moves focus off the main team. Without reverse it goes
                      // to the first visible bench entry, stepping forward past entries not marked
                      // in onField during a match.
                      if (!reverse) {
                          Game.selectMainTeam = false;
                          Game.selectedIndex = 11 + Game.currentStartIndex;
                          while (Game.inMatch && !onField[Game.selectedIndex])
                              ++Game.selectedIndex;
                      } else if (Game.substitutesEnabled && needshowsubnums > 0) {
                          Game.selectMainTeam = false;
                          Game.substituteCursor = 0;
                          Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
                      } else {
                          Game.currentRowIndex = 0;
                          Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                      }
                  }
              } else {
                  // From the bench or sub list, focus always returns to the main team. In a match
                  // it goes to role 1 and index 1, because initLineup fills lineupGrid[0][0] only
                  // outside a match.
                  Game.selectMainTeam = true;
                  if (Game.inMatch) {
                      Game.currentRole = 1;
                      Game.selectedIndex = 1;
                  } else {
                      Game.currentRole = 0;
                      Game.selectedIndex = 0;
                  }
                  Game.currentRowIndex = 0;
              }

              Game.needsRepaint = true;
              new StringBuffer().append(" UP s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                      .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ").append(Game.currentRole)
                      .toString();

              // Every vertical move, including a change of focus, reopens screen 14 after the
              // state is updated.
              DealEngine.openScreen(14);
              return;
          }
          // Vertical step down (trace string DOWN), the mirror of the branch above, using the
          // role's last row instead of row 0.
          if (Input.isKeyRepeat(16, true)) {
              new StringBuffer().append(" DOWN s_current_row_index ").append(Game.currentRowIndex).append(" s_selectedIndex ")
                      .append(Game.selectedIndex).append(" m_isSelectMainTeam ").append(Game.selectMainTeam).append(" s_current_role ")
                      .append(Game.currentRole).toString();

              if (Game.selectMainTeam) {
                  Game.infoScroll = 0;

                  // getRoleSize bounds the row index, so the cursor never reads past the filled
                  // cells of the column.
                  if (Game.currentRowIndex < Game.getRoleSize(Game.currentRole) - 1) {
                      ++Game.currentRowIndex;
                      Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                  } else {
                      if (!reverse) {
                          Game.selectMainTeam = false;
                          Game.selectedIndex = 11 + Game.currentStartIndex;
                          while (Game.inMatch && !onField[Game.selectedIndex])
                              ++Game.selectedIndex;
                      } else if (Game.substitutesEnabled && needshowsubnums > 0) {
                          Game.selectMainTeam = false;
                          Game.substituteCursor = 0;
                          Game.selectedIndex = Game.substituteSlots[Game.userTeam * 6 + Game.substituteCursor];
                      } else {
                          // When focus cannot leave, the cursor stays on the role's last row.
                          Game.currentRowIndex = Game.getRoleSize(Game.currentRole) - 1;
                          Game.selectedIndex = Game.lineupGrid[Game.currentRole][Game.currentRowIndex];
                      }
                  }
              } else {
                  // Focus returns to the main team exactly as in the upward case.
                  Game.selectMainTeam = true;
                  if (Game.inMatch) {
                      Game.selectedIndex = 1;
                      Game.currentRole = 1;
                  } else {
                      Game.selectedIndex = 0;
                      Game.currentRole = 0;
                  }
                  Game.currentRowIndex = 0;
              }

              Game.needsRepaint = true;
              DealEngine.openScreen(14);
              return;
          }


          // With none of these keys active, nothing changes and no repaint is requested.
          return;
      }
  }

  public static void initLineup(int t) {
      // Sets the view area used for the lineup display before the grid is rebuilt.
      Hud.setViewRect(96, 31, 134, 125, false);

      MatchState ts;
      // Team 1 reads MatchState.Tile, and any other value reads MatchState.leftSide.
      // drawPlayerSlot picks its team the same way.
      if (t == 1)
          ts = MatchState.Tile;
      else
          ts = MatchState.leftSide;
      // kho holds the line of the last placed player. row and altRow count filled cells, and both
      // restart whenever the line changes.
      int kho = 1;
      int row = 0;
      int i;
      // These defaults match where moveCursor sends focus back to the main team: role 1 and index
      // 1 in a match, role 0 and index 0 otherwise.
      Game.currentRole = 0;
      if (Game.inMatch) {
          Game.selectedIndex = 1;
          Game.currentRole = 1;
      } else
          Game.selectedIndex = 0;
      int altRow = 0;
      Game.currentRowIndex = 0;
      Game.selectMainTeam = true;
      // The grid is 5 roles by 6 rows, and every cell starts at -1. moveCursor relies on this to
      // skip empty roles.
      for (i = 0; i < 5; i++) {
          for (int j = 0; j < 6; j++)
              Game.lineupGrid[i][j] = -1;
      }
      // Slot 0 appears only outside a match, as the sole entry of role 0.
      if (!Game.inMatch)
          Game.lineupGrid[0][0] = 0;
      // Only slots 1..10 are sorted into roles. Once the match has started, a player with more
      // than one card is left out.
      for (i = 1; i < 11; i++) {
          Unit unit = ts.players[i];
          if (Game.isMatchStarted() && ts.players[i].cards > 1)
              continue;
          // a new line starts its rows from the top
          if (kho != unit.line) {
              kho = unit.line;
              row = 0;
              altRow = 0;
          }
          if (unit.line == 1) {
              Game.lineupGrid[1][row++] = i;
          } else if (unit.line == 2) {
              if (unit.forwardRole <= 0) {
                  Game.lineupGrid[2][altRow++] = i;
              } else {
                  Game.lineupGrid[3][row++] = i;
              }
          } else if (unit.line == 3) {
              Game.lineupGrid[4][row++] = i;
          }
      }
      // In game state 106 the selection comes from the team's stored lineup selection after
      // Game.prepareLineupEdit runs, overriding the defaults set above.
      if (Game.gameState == 106) {
          Game.prepareLineupEdit();
          Game.selectedIndex = Game.lineupSelections[Game.userTeam];
      }
  }

  /**
   * Draws one squad slot at (x, y). What it shows depends on Game.infoMode: 0 shows card and
   * position or line icons (or a wage during a transfer), 1 shows a position icon plus stamina
   * bars, and 2 shows a coloured rating number.
   */
  public static void drawPlayerSlot(int x, int y, int team, int slotPos) {
      MatchState ts;
      if (team == 1)
          ts = MatchState.Tile;
      else
          ts = MatchState.leftSide;
      int teamIdx;
      if (Game.infoMode == 0) {
          // The slot order entry is reduced modulo the squad size to get the squad index used for
          // both the unit and the record lookup.
          teamIdx = Game.slotOrder[team][slotPos] % Game.squadSizes[team];
          // Player records are 42 bytes each, 1260 bytes (30 players) per team, and byte 31 of a
          // record holds the position value tested below.
          byte pos = Game.playerRecords[team * 1260 + teamIdx * 42 + 31];

          // Indices below 11 have Unit objects in ts.players. Higher indices are drawn from face
          // sprites instead.
          if (teamIdx < 11) {
              // A card icon is drawn for cards or a send-off: frame 5 for more than one card or
              // sent off, frame 4 otherwise. It is suppressed only when the transfer window is
              // open in game mode 10.
              if ((ts.players[teamIdx].cards > 0 || ts.sentOff[teamIdx])
                      && (!Game.transferWindow || Game.gameMode != 10)) {
                  // Each icon is drawn through a 10-pixel clip so that only its frame shows, and
                  // the clip is reset to the full 320x240 screen afterwards.
                  Game.graphics.setClip(x - 20, y - 5 + 1, 10, 10);
                  Game.statusIcons.drawFrame(Game.graphics, (ts.players[teamIdx].cards > 1 || ts.sentOff[teamIdx]) ? 5 : 4, x - 20, y - 5, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              }

              // Position value 3 shows status frame 3 instead of the line icon or wage.
              if (pos == 3) {
                  Game.graphics.setClip(x - 7, y - 7 + 1, 11, 10);
                  Game.statusIcons.drawFrame(Game.graphics, 3, x - 7, y - 7, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              } else {
                  // During the transfer state a wage replaces the line icon: half the power score
                  // if the compared team matches challengeTeams[0], otherwise 75 percent. For
                  // example, a score of 200 gives 100 or 150. The early return skips the icon.
                  if ((Game.competitionType == 9 || Game.gameMode == 10)
                          && Game.gameState == 301 && Game.transferWindow) {
                      int wage;
                      if (Game.gameMode == 10) {
                          int vipLv = 0;
                          // In game mode 10 the comparison is against the int stored at offset 15
                          // of the save data. In other modes it is against the current fixture
                          // team.
                          if (Game.challengeTeams[vipLv] == TeamData.readInt(Game.saveData, 15))
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      } else {
                          if (Game.challengeTeams[0] == Game.fixtureTeams[Game.fixtureIndex])
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      }

                      Game.drawText(Game.graphics, Game.formatMoney(wage), x - 5, y - 2, 2, 17, 5);
                      Game.hudSprite.paintFrame(Game.graphics, 85, x - 7, y + 3, 0, 0, 0);
                      return;

                  }
                  // Otherwise the icon is chosen from the unit's line.
                  Screens.drawIcon(x, y, ts.players[teamIdx].line);
              }
          } else {
              // Bench players get only a send-off icon, since cards are not checked here. The face
              // index picks their sprite animation.
              int face = Game.getFaceIndex(team, teamIdx);
              if (ts.sentOff[teamIdx]) {
                  Game.graphics.setClip(x - 20, y - 5 + 1, 10, 10);
                  Game.statusIcons.drawFrame(Game.graphics, ts.sentOff[teamIdx] ? 5 : 4, x - 20, y - 5, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              }
              SpriteAnimation s = GameState.Sprites;
              // Face animations start at index 18, so the face index offsets from there.
              s.setAnimation(18 + face, false);
              if (pos == 3) {
                  Game.graphics.setClip(x - 7, y - 7 + 1, 11, 10);
                  Game.statusIcons.drawFrame(Game.graphics, 3, x - 7, y - 7, 0);
                  Game.graphics.setClip(0, 0, 320, 240);
              } else {
                  if ((Game.competitionType == 9 || Game.gameMode == 10)
                          && Game.gameState == 301 && Game.transferWindow) {
                      int wage;
                      if (Game.gameMode == 10) {
                          if (Game.challengeTeams[0] == TeamData.readInt(Game.saveData, 15))
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      } else {
                          if (Game.challengeTeams[0] == Game.fixtureTeams[Game.fixtureIndex])
                              wage = TeamData.calcPowerScore(team, slotPos) / 2;
                          else
                              wage = TeamData.calcPowerScore(team, slotPos) * 75 / 100;
                      }

                      // Bench wages sit three pixels lower than starters' (y+1 against y-2), and
                      // the icon moves from y+3 to y+6 to match.
                      Game.drawText(Game.graphics, Game.formatMoney(wage), x - 5, y - -1, 2, 17, 5);
                      Game.hudSprite.paintFrame(Game.graphics, 85, x - 7, y + 6, 0, 0, 0);
                      return;

                  }
                  s.animation.paint(Game.graphics, x, y, false, false, s.frameIndex, 0);
              }

          }
      } else if (Game.infoMode == 1) {
        // The clip is opened before the position icon and closed before the stamina bars. The icon
        // frame equals the position value for 0..2, and anything else uses frame 3.
        Game.graphics.setClip(x - 7, y - 7 + 1, 10, 10);
        teamIdx = Game.slotOrder[team][slotPos] % Game.squadSizes[team];
        byte pos = Game.playerRecords[team * 1260 + teamIdx * 42 + 31];
        if (pos == 0) {
            Game.statusIcons.drawFrame(Game.graphics, 0, x - 7, y - 7, 0);
        } else if (pos == 1) {
            Game.statusIcons.drawFrame(Game.graphics, 1, x - 7, y - 7, 0);
        } else if (pos == 2) {
            Game.statusIcons.drawFrame(Game.graphics, 2, x - 7, y - 7, 0);
        } else {
            Game.statusIcons.drawFrame(Game.graphics, 3, x - 7, y - 7, 0);
        }

        int maxStamina = 99;
        // Stamina is 99 minus fatigue, always read from MatchState.leftSide through its order
        // mapping, whatever the team argument. For example, fatigue 30 gives 69, and negative
        // fatigue is clamped back to 99.
        int curStamina = maxStamina - MatchState.leftSide.fatigue[MatchState.leftSide.order[Game.slotOrder[team][slotPos] % Game.squadSizes[team]]];
        if (curStamina > 99)
            curStamina = 99;
        int maxPilePc = 10;
        // Values under 10 are shown as empty. For example, fatigue 92 gives 7, which draws as 0.
        if (curStamina < maxPilePc)
            curStamina = 0;
        Game.graphics.setClip(0, 0, 320, 240);

        new StringBuffer().append("playerIndex= ").append(slotPos).append(" tmp ").append(curStamina)
                .append(" spr_penalty == null ").append(Game.penaltySprite == null).toString();
        // When penaltySprite is null, the bars are always drawn full at 99.
        Hud.drawSignalBars(x + 4, y - 7, Game.penaltySprite == null ? 99 : curStamina);

    } else if (Game.infoMode == 2) {
        teamIdx = Game.slotOrder[team][slotPos] % Game.squadSizes[team];
        // The filter is reset to -1 before scoring, so computeRatingScore is always called with
        // that value from here.
        Game.ratingFilter = -1;
        int point = Hud.computeRatingScore(team, teamIdx, Game.ratingFilter);
        // The score is drawn as text, coloured by Game.colorForValue for that same score.
        Game.drawText(Game.graphics, point + "", x, y, 2, 18, Game.colorForValue(point));
    }
  }

  // 根据 Star球员构建上阵球员:Build Lineup table according to Team Studs:
  public static void buildLineupTable(int teamIndex) {
      // no lineup table is built for team 292
      if (teamIndex == 292)
          return;

      // The table is 30 entries of three bytes: the player id as high and low bytes, then a value
      // that loadRosters reads as fatigue. It is allocated lazily, with every byte set to -1.
      if (Game.lineupTable == null) {
          Game.lineupTable = new byte[90];
          // 表明没有一个上阵:Not any on the lineup table yet
          for (int i = 0; i < Game.lineupTable.length; ++i)
              Game.lineupTable[i] = -1;
      }

      int i = 0;
      int j = 0;
      byte[] playertable = new byte[90];
      for (i = 0; i < 30; ++i) {
          int starid;
          // getShortAt returns -1 for an empty position. Positions are kept in getShortAt order,
          // so the rebuilt table follows the team's current list.
          if ((starid = getShortAt(teamIndex, i)) != -1) {
              for (j = 0; j < 30; ++j) {
                  int plid;
                  // An existing entry with the same id is copied whole, which keeps its third byte
                  // across rebuilds.
                  if ((plid = Game.readPlayerId(Game.lineupTable[j * 3], Game.lineupTable[j * 3 + 1])) == starid) {
                      playertable[i * 3] = Game.lineupTable[j * 3];
                      playertable[i * 3 + 1] = Game.lineupTable[j * 3 + 1];
                      playertable[i * 3 + 2] = Game.lineupTable[j * 3 + 2];
                      break;
                  }
              }
              // j reaches 30 only when no entry matched. A new entry then stores the id split into
              // bytes (300 gives 1 and 44) with a third byte of 0.
              if (j == 30) { // 没有找到,构建
                  playertable[i * 3] = (byte) (starid >> 8 & 0xff);
                  playertable[i * 3 + 1] = (byte) (starid & 0xff);
                  playertable[i * 3 + 2] = (byte) 0;
              }
          } else {
              // S=null的话,肯定是不在阵上:
              playertable[i * 3] = playertable[i * 3 + 1] = playertable[i * 3 + 2] = -1;
          }
      }
      // The old table is replaced, so entries for ids no longer listed are dropped.
      Game.lineupTable = playertable;
  }

  //根据上阵球员手工调整阵容顺序:Adjust order of Lineup table:
  public static void applyLineupOrder() {
    // The table is rebuilt for the current fixture team before its entries are read.
    buildLineupTable(Game.fixtureTeams[Game.fixtureIndex]);
      int i = 0, formation = 0, plid = 0, ifo = 0;
      int order;
      for (i = 0; i < 30; ++i) {
          if ((plid = Game.readPlayerId(Game.lineupTable[i * 3], Game.lineupTable[i * 3 + 1])) != -1) {
              // Database records are 20 bytes each, starting at offset 3798.
              ifo = 3798 + 20 * (plid - 1);

              ifo += 5; // 20B为单位
              // The high nibble of record byte 5 maps to a formation value of nibble*3+50. For
              // example, nibble 2 gives 56.
              formation = Game.playerDatabase[ifo++] & 0xf0;
              formation = (formation >> 4) * 3 + 50;

              // After the post-increment and this skip, ifo points at record byte 8, whose low 7
              // bits give the order.
              ifo += 2;
              order = Game.playerDatabase[ifo] & 0x7f;
              Game.setLineupEntry(formation, (byte) order, i);
          }
      }
  }

  // Resets the player order of both teams and loads their fatigue values
  static void loadRosters() {
      // Equivalent to gameMode == 0, or cup mode with competition type 5 or 3. In those cases both
      // teams start fresh.
      boolean b4eList = !((Game.gameMode != 0) && ((!Game.cupMode || Game.competitionType != 5 && Game.competitionType != 3)));
      int i = 0, j = 0;
      // Every team's order is reset to identity first, so slot j maps to player j in all modes.
      for (i = 0; i < 2; ++i) {
          for (j = 0; j < 30; ++j) {
              MatchState.teams[i].order[j] = j;
          }
      }

      // Both teams get zero fatigue and the function returns early. rostersReady is not set on
      // this path.
      if (b4eList) {
          for (i = 0; i < 2; ++i) {
              for (j = 0; j < 30; ++j) {
                  MatchState.teams[i].fatigue[j] = 0;
                  if (j < 11) {
                      // Only the first 11 entries have Unit objects to receive fatigue.
                      MatchState.teams[i].players[j].setFatigue(MatchState.teams[i].fatigue[j]);
                  }
              }
          }
          return;
      }

      // The team whose stored table is used depends on the mode: the fixture team in modes 6 and
      // 7, the challenge team in mode 10, and the scheduled team otherwise.
      if (Game.gameMode == 6 || Game.gameMode == 7)
          buildLineupTable(Game.fixtureTeams[Game.fixtureIndex]);
      else if (Game.gameMode == 10)
          buildLineupTable(Game.challengeTeams[0]);
      else
          buildLineupTable(Game.scheduleTeams[Game.scheduleIndex]);

      for (j = 0; j < 30; ++j) {
          // Team 0 takes the stored third byte, which is -1 for empty entries. Team 1 gets a
          // random value from randomRange(0, 10).
          MatchState.teams[0].fatigue[j] = Game.lineupTable[j * 3 + 2];
          MatchState.teams[1].fatigue[j] = randomRange(0, 10);
          if (j < 11) {
              MatchState.teams[0].players[j].setFatigue(MatchState.teams[0].fatigue[j]);
              MatchState.teams[1].players[j].setFatigue(MatchState.teams[1].fatigue[j]);
          }
      }
      // Set only after the table-driven path, never after the fresh-start path.
      Game.rostersReady = true;
  }

  /**
   * Draws 160 particles that drift down one pixel per frame with random sideways jitter, wrapping
   * inside a 320x240 window that follows the camera.
   */
  static void updateStarfield() {
      Game.starfieldActive = true;
      if (Game.directionTimer > 1) {
          --Game.directionTimer;
      } else {
          // nextInt can be negative, so the remainder spans -99..99 and scales to -79..79, giving
          // a timer of 121..279 frames.
          Game.directionTimer = 200 + Game.random.nextInt() % 100 * 80 / 100;
          Game.windDirection = randomRange(-1, 1);
      }
      int ws, hs;
      for (int i = 0; i < 160; i++) {
          // An extra draw every ninth particle advances the shared generator, which changes the
          // values the later random calls receive.
          if (i % 9 == 0)
              Game.random.nextInt();
          Game.particleY[i]++;
          // These loops keep each particle within the camera window, so a camera jump re-wraps it
          // instead of losing it off screen.
          while (Game.particleY[i] < Game.cameraY)
              Game.particleY[i] += 240;
          while (Game.particleY[i] > Game.cameraY + 240)
              Game.particleY[i] -= 240;

          // About one frame in five, a particle is nudged by randomRange(-3, 3) horizontally.
          Game.particleX[i] = (short) (Game.particleX[i] + ((randomRange(1, 100) > 80) ? randomRange(-3, 3) : 0));
          while (Game.particleX[i] > Game.cameraX + 320)
              Game.particleX[i] -= 320;
          while (Game.particleX[i] < Game.cameraX)
              Game.particleX[i] += 320;

          Game.graphics.setColor(Game.particleColors[i]);
          // Width and height are re-rolled each frame, so particles flicker in size between 1 and
          // 3.
          ws = randomRange(1, 3);
          hs = randomRange(1, 3);
          Game.graphics.fillRect(Game.particleX[i] - Game.cameraX, Game.particleY[i] - Game.cameraY,
                  ws,
                  hs);
      }
      return;
  }

  /**
   * Draws 10 falling sparks inside an 80-wide area whose corner comes from sparkAreas at teamId*2
   * (x) and teamId*2+1 (y). Nothing is drawn during a match.
   */
  static void updateSparkles(int teamId) {
      if (Game.inMatch)
          return;
      int spt = 10;

      if (Game.directionTimer > 1) {
          --Game.directionTimer;
      } else {
          Game.directionTimer = 200 + Game.random.nextInt() % 100 * 80 / 100;
          Game.windDirection = randomRange(-1, 1);
      }
      for (int i = 0; i < spt; i++) {
          if (i % 9 == 0)
              Game.random.nextInt();

          Game.sparkY[i]++;
          // Sparks fall until 130 below the area top, then restart 0..99 below it. The 100-high
          // clip hides them while they are between 100 and 130.
          if (Game.sparkY[i] > Game.sparkAreas[teamId * 2 + 1] + 130)
              Game.sparkY[i] = (short) (Game.sparkAreas[teamId * 2 + 1] + Math.abs(Game.random.nextInt() % 100) * 100
                      / 100);

          Game.sparkX[i] = (short) (Game.sparkX[i] + ((randomRange(1, 100) > 80) ? randomRange(-4, 4)
                  : 0));
          // Horizontal wrapping is asymmetric: past the right edge a spark snaps to the left edge,
          // while left of the edge it shifts right by the area width.
          if (Game.sparkX[i] > Game.sparkAreas[teamId * 2] + 80)
              Game.sparkX[i] = (short) Game.sparkAreas[teamId * 2];
          if (Game.sparkX[i] < Game.sparkAreas[teamId * 2])
              Game.sparkX[i] += 80;
          // The clip limits drawing to the area, and it is reset to the full screen after each
          // spark.
          Game.graphics.setClip(Game.sparkAreas[teamId * 2] - Game.cameraX, Game.sparkAreas[teamId * 2 + 1]
                  - Game.cameraY, 80, 100);
          Game.graphics.setColor(Game.particleColors[i]);
          int xs = randomRange(1, 3);
          int ys = randomRange(1, 3);
          Game.graphics.fillRect(Game.sparkX[i] - Game.cameraX, Game.sparkY[i]
                          - Game.cameraY,
                  xs,
                  ys);
          Game.graphics.setClip(0, 0, 320, 240);
      }
  }

  /**
   * Moves and draws white one-pixel dots, each paired with a 2x2 dot offset by (28, 36). Their
   * motion follows page scrolling in state 50 and a steady diagonal drift otherwise.
   */
  static void updateStarDots() {
    int x, y;
      if (Game.directionTimer > 1) {
          --Game.directionTimer;
      } else {
          Game.directionTimer = 200 + Game.random.nextInt() % 100 * 80 / 100;
          // Wind here spans -9..9, since the remainder -99..99 is divided by 10.
          Game.windDirection = Game.random.nextInt() % 100 / 10;
      }
      // -1 sets all colour bits, so the dots are white.
      Game.graphics.setColor(-1);
      int dx = 0, dy = 0, dc = 0;
        // On the paged screen, dots move only while a scroll key is active on an inner page with
        // pageFrames above 0. Otherwise dx, dy and dc stay 0 and the dots are redrawn in place.
        if(Game.gameState==50 && !Game.pageLocked){
            if (Game.currentPage != Game.firstPage && Game.currentPage != Game.lastPage && Game.pageFrames > 0){
                if (Input.isKeyHeld(64) || Game.isKeyPressed(64))
                    dx = -1;
                else if (Input.isKeyHeld(4) || Game.isKeyPressed(4))
                    dx = 1;
                if (dx > 0) {
                    dy = 1;
                    dx = 1;
                    dc = Game.windDirection;
                } else if (dx < 0) {
                    dy = -1;
                    dx = -1;
                    dc = -Game.windDirection;
                }
            }
        }else{
            dx = 1;
            dy = 1;
            dc = Game.windDirection;
        }
      for (int i = 0; i < Game.particleCount; i++) {
          // The sign of particleDrift sets each dot's horizontal direction, so dots spread both
          // ways.
          if (Game.particleDrift[i] > 0) {
              Game.particleX[i] += dx;
          } else {
              Game.particleX[i] -= dx;
          }
          // Wind is halved by an arithmetic shift, which rounds down: 7 becomes 3, and -7 becomes
          // -4.
          Game.particleX[i] += dc >> 1;

          Game.particleY[i] += dy;

          while (Game.particleY[i] < Game.cameraY)
              Game.particleY[i] += 240;
          while (Game.particleY[i] > Game.cameraY + 240)
              Game.particleY[i] -= 240;
          while (Game.particleX[i] > Game.cameraX + 320)
              Game.particleX[i] -= 320;
          while (Game.particleX[i] < Game.cameraX)
              Game.particleX[i] += 320;

          Game.graphics.fillRect(Game.particleX[i] - Game.cameraX, Game.particleY[i]
                  - Game.cameraY, 1, 1);

          // a second, larger dot offset from each star
          x = Game.particleX[i] + 28;
          // The offsets are positive, so only the upper edges need wrapping.
          y = Game.particleY[i] + 36;
          if (x > Game.cameraX + 320)
              x -= 320;
          if (y > Game.cameraY + 240)
              y -= 240;
          Game.graphics.fillRect(x - Game.cameraX, y - Game.cameraY, 2, 2);
      }
  }

  /**
   * Draws half the particles as short slanted lines that move 9 across and 15 vertically per
   * frame. On the paged screen the direction follows the scroll key, and elsewhere they always
   * move left and down.
   */
  static void drawStreaks() // 绘制条纹
  {
      int dx = 0, dy = 0;
        if(Game.gameState==50 && !Game.pageLocked){
            if (Game.currentPage != Game.firstPage && Game.currentPage != Game.lastPage && Game.pageFrames > 0){
                if (Input.isKeyHeld(64) || Game.isKeyPressed(64)) {
                    dx = 9;
                    dy = -15;
                } else if (Input.isKeyHeld(4) || Game.isKeyPressed(4)) {
                    dx = -9;
                    dy = 15;
                }
            }
        }else{
            dx = -9;
            dy = 15;
        }
      Game.graphics.setColor(0xffdbdbdb);
      // Only the first half of the particle arrays is used. These are the same arrays that
      // updateStarfield and updateStarDots move.
      int dc = Game.particleCount >> 1;
      for (int i = 0; i < dc; i++) {
          Game.particleX[i] += dx;
          Game.particleY[i] += dy;

          while (Game.particleY[i] < Game.cameraY)
              Game.particleY[i] += 240;
          while (Game.particleY[i] > Game.cameraY + 240)
              Game.particleY[i] -= 240;
          while (Game.particleX[i] > Game.cameraX + 320)
              Game.particleX[i] -= 320;
          while (Game.particleX[i] < Game.cameraX)
              Game.particleX[i] += 320;

          // Each streak runs from the particle 3 pixels left and 8 pixels down, a fixed slant
          // regardless of its motion.
          Game.graphics.drawLine(Game.particleX[i] - Game.cameraX, Game.particleY[i]
                  - Game.cameraY,
                  Game.particleX[i] - Game.cameraX - 3, Game.particleY[i]
                  - Game.cameraY + 8);
      }
  }


/*
 * Renders one game frame and prepares the data behind it, all through static state kept in
 * GameState, MatchState and Sprite. Per-frame routines advance sprite animation and timed effects,
 * draw tags, the score and timer bars, the player list, the menus and screen fades, and move
 * counters such as the ticker position and the displayed timer value. Separate setup routines roll
 * the stats block, load and index the level data once, build the button image strip, and pick icon
 * sets. The random-event pair works as a unit: updateCountdownState sets the chance and minimum
 * count that rollRandomEvent later reads.
 */

// Per-frame update and draw routines for sprites, effects, the score and timer bars,
// the player list and the menus, plus level data and stats setup.
 
    static void updateUnits()
    {
       // The overlay is drawn before being stepped, so its last frame is still shown on the call
       // that clears overlayActive.
       if (GameState.overlayActive)
       {
          Unit.overlay.paint(GameState.screenGraphics, GameState.cameraX, GameState.cameraY);

          Unit.overlay.nextFrame();

          if (Unit.overlay.animFinished)
             GameState.overlayActive = false;
       }

       if (GameState.spritesActive)
       {
          for (int i = 0; i < Unit.spriteCount; i++)
          {
             Unit sprite = Unit.sprites[i];

             if (sprite.kind == 2)
             {
                // The speed is the sum of the absolute velocity parts, capped at 1024 so the
                // interval below bottoms out instead of growing without limit.
                int sp = Math.abs(sprite.velX) + Math.abs(sprite.velY) + Math.abs(sprite.velZ);

                if (sp > 1024)
                   sp = 1024;

                // faster sprites advance their animation more often
                int interval = 10 - (sp >> 6);

                // animTick is shared by every kind-2 sprite and rises on each check, since it is
                // read before the && test. An interval of 9 or 10 (speed under 128) never advances
                // the frame. Example: speed 320 gives 320>>6 = 5, so interval 5, and the frame
                // moves on the call where the old tick is 5, then the tick restarts at 0.
                if (GameState.animTick++  >= interval && interval < 9)
                {
                   GameState.animTick = 0;

                   sprite.nextFrame();
                }

                // The direction comes from the movement since the last position, so a sprite that
                // did not move keeps its current animation through the sp > 0 check.
                int dir = Unit.direction(sprite.posX - sprite.prevX, sprite.posY - sprite.prevY);

                // Animation 0 is used when the movement faces direction 3 and animation 1
                // otherwise; setAnimation is called only when the animation has to change.
                if (sp > 0)
                   if (!SpriteMover.facesDirection(dir, 3) && sprite.animation != 1)
                      sprite.setAnimation(1, true);
                   else if (SpriteMover.facesDirection(dir, 3) && sprite.animation != 0)
                      sprite.setAnimation(0, true);
             }
             else if (sprite.state != 3 && sprite.frameDelay == 0)
                sprite.nextFrame();
          }
       }
    }

    public static void drawEffects()
    {
       ResourceLoader g = ResourceLoader.sharedSets[15];

       // num is the number of steps an effect can run; a step equal to num ends the effect and
       // frees its slot.
       int num = g.cellCounts[0] & 255;

       // each effect uses 5 entries: flags/frame, step, x, y, delay
       for (int i = 0; i < 10; i++)
          if (GameState.effects[i*5+0] >= 0)
          {
             int x = GameState.effects[i*5+2]-GameState.cameraX;
             int y = GameState.effects[i*5+3]-GameState.cameraY;

             // Effects more than 20 pixels beyond the 320x240 screen are skipped for drawing but
             // still keep stepping.
             boolean toBuffer = x+20 < 0 || x-20 > 320 || y+20 < 0 || y-20 > 240? false: true;

             // Bits 6 and 7 of the first entry hold the transform and the low 6 bits hold the
             // frame.
             int trans = (GameState.effects[i*5+0] & 0xc0) >> 6;
             int frm = (GameState.effects[i*5+0] & 63);

             if (GameState.effects[i*5+1] < num && toBuffer)
                g.drawCell(GameState.screenGraphics, frm, GameState.effects[i*5+1], x, y, trans, 0, 0);

             // Steps below 4 advance once per call while the delay stays at 200. From step 4 on,
             // the delay counts down from 200 to 0, then it resets to 200 and the step rises, so
             // each later step lasts 201 calls. Example: an effect starting at step 0 with delay
             // 200 reaches step 4 in four calls.
             if (GameState.effects[i*5+1] < 4 && GameState.effects[i*5+4] == 200)
                GameState.effects[i*5+1]++;
             else
                if (GameState.effects[i*5+1] < num)
                {
                   if (GameState.effects[i*5+4] > 0)
                      GameState.effects[i*5+4]--;
                   else
                   {
                      GameState.effects[i*5+4] = 200;
                      GameState.effects[i*5+1]++;
                   }
                }
                else GameState.effects[i*5+0] = -1;
          }
    }
    
    public static void drawPlayerTag (Unit unitToDisplay)
    {
    	int y = 0;
    	
       // y is worked out before the visibility checks, so a hidden tag still costs only this
       // arithmetic.
       y += unitToDisplay.drawY - GameState.cameraY-GameState.tagOffsetY;
       
       if (!GameState.showTags || !unitToDisplay.tagVisible)
    		   return;
       
       // The selected unit gets no tag.
       if (unitToDisplay == MatchState.selectedUnit)
         return;

       int x = unitToDisplay.drawX-GameState.cameraX;

          GameState.drawText(GameState.screenGraphics, StepUtil.unitLabel(unitToDisplay), x, y, 2, 18, 7);

          if (!GameState.showTags) return;

          // The second line goes 10 pixels above the label.
          y -= 10;

          // With no link, the second line shows the unit's own action, the event label with its
          // mark target for action 7 or its cover target for action 8.
          if (unitToDisplay.link.index == -1)
          {
             if (unitToDisplay.action == 7)
                GameState.drawText(GameState.screenGraphics, ""+StepUtil.eventLabel(unitToDisplay)+" "+ unitToDisplay.markTarget, x, y, 2, 18, 7);
             else
                if (unitToDisplay.action == 8)
                   GameState.drawText(GameState.screenGraphics, ""+StepUtil.eventLabel(unitToDisplay)+" "+ unitToDisplay.coverTarget, x, y, 2, 18, 7);
          }
          else
          {
             // With a link, "BY n" is shown only while teammate n still marks this unit; the cover
             // check below uses the same rule, and both lines share one position.
             if (unitToDisplay.team.units[unitToDisplay.markedBy].action == 7 && unitToDisplay.team.units[unitToDisplay.markedBy].markTarget == unitToDisplay.id)
                GameState.drawText(GameState.screenGraphics, "BY "+ unitToDisplay.markedBy, x, y, 2, 18, 0);

             if (unitToDisplay.team.units[unitToDisplay.coveredBy].action == 8 && unitToDisplay.team.units[unitToDisplay.coveredBy].coverTarget == unitToDisplay.id)
                GameState.drawText(GameState.screenGraphics, "BY "+ unitToDisplay.coveredBy, x, y, 2, 18, 0);
          }
    }

    static void updateScreenFade()
    {
       // handle screen fades
       if (MatchState.fadeActive)
       {
          int f;

          // Before a fade-out, steps 1 to 6 raise the alpha by 42 each (42 up to 252), and later
          // steps lower it again: step 7 gives 213, step 12 gives 3, and step 13 or more clamps to
          // 0. Step 0 draws nothing.
          if (MatchState.fadeStep > 0 && !GameState.fadeOut)
          {
             if (MatchState.fadeStep > 6)
             {
                if ((f = 255-(MatchState.fadeStep-6)*42) < 0)
                   f = 0;   
             }
             else
             {
                if ((f = MatchState.fadeStep*42) > 255) f = 255;
             }
             
             // The alpha goes in the top byte of an ARGB value.
             GameState.fadeScreen(f<<24);
          }
          else if (GameState.fadeOut)
          {
             // A fade-out falls from 255 at step 0 to 0 by step 7, where 255 - 294 clamps to 0.
             if ((f = 255-MatchState.fadeStep*42) < 0)
                f = 0;
             GameState.fadeScreen(f<<24);
          }
       }
    }

    public static void drawScoreBar(Graphics g)
    {
       if (GameState.hudHidden)
          return;

       // The score bar exists only in game mode 4.
       if (4 != GameState.gameMode) return;

       g.setClip(0, 0, 320, 240);
       GameState.Sprites.SpriteSheet.drawFrame(g, 250, -8, 0, 0, 0, 0);

       g.setColor(0x7fffffff);

       int score1, score2;

       // homeFirst sets which side's score and name go on the left; the names and scores are
       // swapped together so they stay matched.
       if (GameState.homeFirst)
       {
          score1 = MatchState.leftSide.score;
          score2 = MatchState.Tile.score;
       }
       else
       {
          score2 = MatchState.leftSide.score;
          score1 = MatchState.Tile.score;
       }

       if (GameState.matchInfo != null)
       {
          GameState.drawText(g,  GameState.homeFirst? GameState.teamNames[0]: GameState.teamNames[1], 14, 5, 2, 2, 0);
          GameState.drawText(g,  GameState.homeFirst? GameState.teamNames[1]: GameState.teamNames[0], 80, 5, 2, 2, 0);
       }

       // Text 1020 is placed between the two scores.
       GameState.drawText(g, score1 + GameState.getText(1020) + score2, 45, 6, 2, 2, 9);
    }

    public static void drawTimerBar(int target, int offset)
    {
       int player;

       if (GameState.hudHidden)
          return;

       if (GameState.timerBarMode == 0)
          return;

       // player is the sum of both scores minus one and picks a six-entry group in slotTable; the
       // bar is hidden when that group's entries 0 and 2 differ.
       player = MatchState.leftSide.score + MatchState.Tile.score -1;

       if (GameState.slotTable != null)
          if (GameState.slotTable[player*6] != GameState.slotTable[player*6+2])
             return;

       // The bar frame depends on the target band: 90 and up uses frame 1, 80 to 89 frame 0, 70 to
       // 79 frame 2, and anything lower frame 3.
       int offset2 = target >= 90? 1: target >= 80? 0: target >= 70? 2: 3;
       // displayedValue holds tenths, shown as the tens digit, text 1014, then the units digit.
       // Example: 73 becomes "7", text 1014, "3". A value of 100 is shown as "10".
       String result = new StringBuffer().append(GameState.displayedValue / 10).append(GameState.getText(1014)).append(GameState.displayedValue % 10).toString();
       
       if (GameState.displayedValue == 100)
    	   result = "10";
       
       // The clip starts 2 pixels left of the bar's left edge, offset - 100, and runs to the right
       // edge of the screen.
       GameState.screenGraphics.setClip(offset-100-2, 129, 320-(offset-100)+2, 35);

       GameState.timerBar.SpriteSheet.drawFrame(GameState.screenGraphics, offset2 + 0, offset, 129, 0, 0, 0);

       // The value is drawn and counted up only once offset reaches 320.
       if (offset == 320)
       {
    	   GameState.drawText(GameState.screenGraphics, result+"", offset - 74, 135, 0, 0, 0);
    	   // The shown value climbs by 3 per call and then stops exactly on the target. Example:
    	   // going from 70 to target 75 shows 73, then 75.
    	   GameState.displayedValue = GameState.displayedValue + 3 < target? GameState.displayedValue + 3: target;
       }
    }

    static void drawPlayerList()
    {
       Unit unitToDisplay;

       if (GameState.playerListTimer < 0)
          return;

       // The timer drops on each call, and the list stops showing once it goes below zero.
       GameState.playerListTimer--;

       // entry 0 holds the count, the ids follow
       for (int i = 1; i < 11; i++)
          if (GameLogic2.isCellFilled(unitToDisplay = MatchState.leftSide.units[i]))
          {
             GameState.playerListIds[0]++;
             GameState.playerListIds[GameState.playerListIds[0]] = unitToDisplay.id;
          }

       if (GameState.playerListIds[0] == 0) return;

       int max, width;

       GameState.screenGraphics.setClip(0, 0, 320, 240);
       
       max = 0;
       for (int i = 0; i < GameState.playerListIds[0]; i++)
          if ((width = measureString("Van Der Vaarrt", 2)) > max)
             max = width;

       // The panel holds 17 pixels per row, plus 24 pixels of width for the icon column and
       // margins.
       GameState.drawPanel(GameState.screenGraphics, 5, 66, max+12+12, 17*GameState.playerListIds[0]);

       for (int i = 0; i < GameState.playerListIds[0]; i++)
       {
    	  // draw character
          GameState.screenGraphics.setClip(7,66+i*17+2,12,12);
          // The clip keeps the icon to a 12x12 cell in its row.
          GameState.iconSheet.drawIcon(GameState.screenGraphics, 3, 7, 68+i*17+0, 0);

          // draw name
          GameState.screenGraphics.setClip(0, 0, 320, 240);
          GameState.drawText(GameState.screenGraphics, Game.playerNames[0][GameState.playerListIds[i+1]],  7+12+4, 66+i*17+5, 2, 1, 1);
       }

       // The whole list is zeroed at the end because the count is built by incrementing, so the
       // next call has to start from zero.
       for (int i = 0; i < GameState.playerListIds.length; i++)
          GameState.playerListIds[i] = 0;

       GameState.screenGraphics.setClip(0, 0, 320, 240);
    }

   public static void updateCountdownState()
   {
      GameState.eventInProgress = false;
      // stats[31] selects the event slot used by both this method and rollRandomEvent.
      Unit.eventSlot = GameState.stats[31];

      switch (GameState.eventMode)
      {
        // A chance of -1 in modes 0 and 4 turns off rolling; rollRandomEvent also returns early
        // for those modes.
        case 0:
          GameState.eventChance = -1;
          break;

        case 1:
          GameState.eventChance = 50;
          GameState.eventMinCount = 2;
          break;

        case 2:
          GameState.eventMinCount = 2;
          GameState.eventChance = 100;
          break;

        case 3:
          GameState.eventMinCount = 2;
          GameState.eventChance = 50;

          // Modes 3 and 4 fire an event at once when the slot's flag is not yet set.
          if (!MatchState.leftSide.eventFlags[Unit.eventSlot])
             GameLogic.triggerEvent(0, Unit.eventSlot, GameState.pickRandomEvent(false, GameState.stats[25]));

          break;

        case 4:
          GameState.eventChance = -1;

          if (!MatchState.leftSide.eventFlags[Unit.eventSlot])
             GameLogic.triggerEvent(0, Unit.eventSlot, GameState.pickRandomEvent(false, GameState.stats[25]));

          break;
      }
   }

   public static void rollRandomEvent()
   {
      if (GameState.eventMode == 4 || GameState.eventMode == 0)
         return;

      // Rolls happen only in periods 3 to 7, during match phase 13, with events enabled and the
      // counter at least the mode's minimum.
      if (!(MatchState.period > 2 && MatchState.period < 8 && GameState.matchPhase == 13 && GameState.eventsEnabled && GameState.eventCounter >= GameState.eventMinCount))
         return;

      // Rate basics
      int r = GameState.eventChance;

      byte tech = GameState.stats[25];

      // Team tactics
      if (MatchState.leftSide.score == MatchState.Tile.score)
         r += 25;
      else if (MatchState.leftSide.score > MatchState.Tile.score)
      {
         if (tech == 0 || tech == 1)
            r += 25;
      }
      else if (MatchState.leftSide.score < MatchState.Tile.score)
      {
         if (tech == 2 || tech == 1)
            r += 25;
      }

      // Roll !
      if (r > ScreenRenderer.randomRange(0, 99))
      {
          int evt;

          // Mode 3 draws from the slot's own table, and other modes pick at random and also set
          // logic state 1.
          if (GameState.eventMode == 3)
             evt = GameState.pickEventFrom(GameState.eventTables[Unit.eventSlot], 0, true);
          else
          {
             evt = GameState.pickRandomEvent(true, GameState.stats[25]);
             GameLogic2.setState(1);
          }

          // No event fires while a unit is active, even after a winning roll.
          if (evt != -1 && Unit.activeUnit == null)
          {
             GameState.eventTriggered = true;
             // Setting mode 4 stops later rolls, because the method returns early for that mode.
             GameState.eventMode = 4;
             // eventInProgress is true only while triggerEvent runs; eventPending stays set
             // afterwards for later handling.
             GameState.eventInProgress = true;

             GameLogic.triggerEvent(0, Unit.eventSlot, evt);

             GameState.eventInProgress = false;

             GameState.eventPending = true;
          }
      }
   }

   static void computeStats()
   {
      byte tech = GameState.stats[25];

      // base values rolled from the ranges of the current type
      GameState.stats[0] =  (byte)
      randomRange(GameState.statRange0[tech*2+0], GameState.statRange0[tech*2+1]);
      GameState.stats[1] =  (byte)
      randomRange(GameState.statRange1[tech*2+0], GameState.statRange1[tech*2+1]);
      GameState.stats[2] =  (byte)
      randomRange(GameState.statRange2[tech*2+0], GameState.statRange2[tech*2+1]);
      GameState.stats[7] =  (byte)
      randomRange(GameState.statRange7[tech*2+0], GameState.statRange7[tech*2+1]);
      GameState.stats[10] = (byte)
      randomRange(GameState.statRange10[tech*2+0], GameState.statRange10[tech*2+1]);
      GameState.stats[12] = (byte)
      randomRange(GameState.statRange12[tech*2+0], GameState.statRange12[tech*2+1]);

      // derived values
      GameState.stats[9] =  (byte)
      GameState.deriveStat9(GameState.stats[7], GameState.stats[0], GameState.stats[1], GameState.stats[25]);
      GameState.stats[4] =  (byte)
      GameState.deriveStat4(GameState.stats[2], GameState.stats[0], GameState.stats[1]);
      GameState.stats[5] =  (byte)
      GameState.deriveStat5(GameState.stats[0], GameState.stats[2], GameState.stats[10], GameState.stats[25]);
      GameState.stats[6] =  (byte)
      GameState.deriveStat6(GameState.stats[10], GameState.stats[0], GameState.stats[1], GameState.stats[25]);
      GameState.stats[8] =  (byte)
      GameState.deriveStat8(GameState.stats[7], GameState.stats[9], GameState.stats[25]);
      GameState.stats[13] = (byte)
      GameState.deriveStat13(GameState.stats[12], GameState.stats[10], GameState.stats[7], GameState.stats[25]);

      GameState.stats[3] =  (byte)
      GameState.deriveStat3(GameState.stats[2], GameState.stats[0], GameState.stats[9]);
      GameState.stats[11] = (byte)
      GameState.deriveStat11(GameState.stats[10], GameState.stats[12], GameState.stats[25]);
      GameState.stats[14] = (byte)
      GameState.deriveStat14(GameState.stats[0], GameState.stats[1], GameState.stats[4], GameState.stats[7], GameState.stats[10], GameState.stats[13]);
      GameState.stats[15] = (byte)
      GameState.deriveStat15(GameState.stats[10], GameState.stats[7]);
      GameState.stats[16] = (byte)
      GameState.deriveStat16(GameState.stats[25], GameState.stats[1], GameState.stats[7]);
      GameState.stats[17] = (byte)
      GameState.deriveStat17(GameState.stats[0], GameState.stats[1], GameState.stats[5], GameState.stats[3], GameState.stats[4], GameState.stats[13], GameState.stats[10], GameState.stats[7]);

      GameState.stats[18] = (byte)
      GameState.deriveStat18(GameState.stats[1], GameState.stats[7], GameState.stats[9]);
      GameState.stats[19] = (byte)
      GameState.deriveStat19(GameState.stats[1], GameState.stats[7], GameState.stats[9]);

      GameState.stats[20] = (byte)
      GameState.deriveStat20(GameState.stats[0], GameState.stats[7], GameState.stats[9]);
      GameState.stats[24] = 16;

      GameState.stats[23] = (byte)
      GameState.iconChoice[0];

      // The profile name is stored from stats[32] on, one byte per character, so characters above
      // 255 lose their high bits.
      GameState.profileNameText = GameState.profileName.toString();

      for (int i = 0; i < GameState.profileNameText.length(); i++)
         GameState.stats[32 + i] = (byte) (GameState.profileNameText.charAt(i));
   }

   static void loadLevelData()
   {
      // The level file is read only once and the buffer is then reused; the indexes below are
      // rebuilt on every call.
      if (GameState.levelData == null)
      {
      	 GameState.levelData = new byte[170000];
      	 DealEngine.readStreamInto("/d", GameState.levelData);
      }

      // The layout is a 2-byte record count, 292 flag bytes at offsets 2 to 293, 292 name entries
      // of 12 bytes from 294, then 20-byte records from 294 + 12*292 = 3798.
      GameState.recordCount = ScreenController.readShort(GameState.levelData, 0);

      for (int i = 0; i < 292; i++)
         GameState.recordFlags[i] = GameState.levelData[2+i] == 1? true: false;

      // Load levels: 20-byte records start at offset 3798
      GameState.recordsEnd = 3798+20*GameState.recordCount;

      for (int i = 0; i < GameState.recordCount; i++)
      {
         int team1 = GameState.levelData[3798+(i*20)+3] & 0xff;
         int unit1 = GameState.levelData[3798+(i*20)+4] & 0xff;
         int team2 = GameState.levelData[3798+(i*20)+5] & 0xff;
         int unit2 = GameState.levelData[3798+(i*20)+6] & 0xff;
         
         // A team byte of 0xff means the record has no entry on that side.
         if (team1 != 0xff)
         {
            // The index stores i+1 as two big-endian bytes, so a stored value is never zero.
            // Example: record 299 stores 300 = 0x012C as 0x01, 0x2C.
            GameState.recordIndex[(team1*30+unit1)*2]   = (byte)(((i+1) & 0xff00)>>8);
            GameState.recordIndex[(team1*30+unit1)*2+1] = (byte)((i+1) & 0xff);
         }

         if (team2 != 0xff)
         {
            // Second-side teams are moved up by 100, so their (team*30+unit) keys do not collide
            // with first-side keys.
            GameState.recordIndex[((100+team2)*30+unit2)*2]   = (byte)(((i+1) & 0xff00)>>8);
            GameState.recordIndex[((100+team2)*30+unit2)*2+1] = (byte)((i+1) & 0xff);
         }
      }

      buildRatingTable();
   }

   /** The player icon sets, 0 to 10, large and small, as pickIconSet chooses them. */
   static ResourceLoader[] largeIconSets = new ResourceLoader[11], smallIconSets = new ResourceLoader[11];

   static ResourceLoader pickIconSet (int charset, boolean largeFlag)
   {
      // In menu state 6, or when the default icon is forced with variant 0, charset -1 becomes
      // 293, which maps to set 0, frame 0, the same result -1 itself gets.
      if (GameState.menuState == 6 && charset == -1) charset = 293;
      
      if (GameState.forceDefaultIcon && GameState.iconVariant == 0 && charset == -1)
         charset = 293;

      int set;
      
      // Each charset range maps to a set and a frame inside it. Examples: 105 gives set 1, frame
      // 5; 130 gives set 2, frame 10; 285 gives set 7, frame 6; 291 gives set 6, frame 23.
      if (charset < 100)
      {
            set = 0;
            GameState.iconFrame = charset+1;
      }
      else if (charset < 120)
      {
            set = 1;
            GameState.iconFrame = charset-83-17;
      }
      else if (charset < 140)
      {
            set = 2;
            GameState.iconFrame = charset-103-17;
      }
      else if (charset < 160)
      {
            set = 4;
            GameState.iconFrame = charset-123-17;
      }
      else if (charset < 180)
      {
            set = 3;
            GameState.iconFrame = charset-143-17;
      }
      else if (charset < 198)
      {
            set = 5;
            GameState.iconFrame = charset-163-17;
      }
      else if (charset < 216)
      {
            set = 8;
            GameState.iconFrame = charset-181-17;
      }
      else if (charset < 236)
      {
            set = 9;
            GameState.iconFrame = charset-199-17;
      }
      else if (charset < 256)
      {
            set = 10;
            GameState.iconFrame = charset-219-17;
      }
      else if (charset < 279)
      {
            set = 6;
            GameState.iconFrame = charset-239-17;
      }
      else if (charset < 291)
      {
            set = 7;
            GameState.iconFrame = charset-279;
      }
      else if (charset < 293)
      {
            set = 6;
            GameState.iconFrame = charset-291+262-239;
      }
      else
      {
            set = 0;
            GameState.iconFrame = 0;
      }

      // The same set number picks either the large or the small variant.
      return largeFlag? largeIconSets[set]:smallIconSets[set];
   }

   static void buildButtonImages()
   {
      // The strip is built only once, while any of its three parts is still null.
      if (GameState.buttonLabels != null && GameState.buttonImage != null && GameState.buttonLabelsAlt != null)
         return;

       // The image is one 21-pixel-wide column of 46 rows, 14 pixels each. Rows 0 to 44 are for
       // players and row 45, at y 630, is for the chosen icon.
       GameState.buttonImage = Image.createImage(21, 46*14);
       GameState.buttonGraphics = GameState.buttonImage.getGraphics();

      GameState.buttonLabelsAlt = new String[46];
      GameState.buttonLabels = new String[46];
      int rn = 0;
      
      int team = GameState.currentTeam;

      for (int i = 0; i < 45; i++)
      {
         // A row that stays -1 has no player; only filled rows get a label and an index.
         GameState.buttonIndices[i] = -1;
         
         int[] triplet = loadStats(i/3, i%3, team);
         
         // Values at or past wrapCount are brought back into range by a single subtraction.
         if (triplet[1] >= GameState.wrapCount)
        	 triplet[1] -= GameState.wrapCount;

         int index = triplet[1];
         
         if (triplet[0] != 0)
         {
            DealEngine.drawPlayerIcon(GameState.buttonGraphics, index, 0, i*14);

            // 12-byte name entries start at offset 294
            rn = 294+12*index;

            // Each name entry starts with a short text id followed by a length byte.
            short tid = ScreenController.readShort(GameState.levelData, rn);
            byte nl = GameState.levelData[rn+2];

            GameState.buttonLabels[i] = DealEngine.readString(tid, nl);
            GameState.buttonIndices[i] = i;
         }
      }

      DealEngine.drawPlayerIcon(GameState.buttonGraphics, GameState.iconChoice[0], 0, 630);

      GameState.buttonLabels[45] = GameState.extraLabels[0];
   }

   static void drawWaitMessage()
   {
      // Both lines are cropped to 252 pixels and joined with "^". The count chooses text 410 for
      // one and text 411 for more than one.
      String s2 = DealEngine.cropText(GameState.getText(409)+" "+GameState.waitCount+" "+(GameState.waitCount > 1? GameState.getText(411): GameState.getText(410)), 252);
      s2 = DealEngine.cropText(GameState.getText(412), 252) + "^" + s2;
      countSegments(s2);

		GameState.prepareRound(GameState.roundIndex, GameState.currentTeam);
		
      // The round shown to the player is counted from 1.
      int round = GameState.roundIndex + 1;

		GameState.drawBox(0, 60, 320, 120);
      GameState.drawText(GameState.screenGraphics, GameState.getText(1840)+" "+round, 160, 100, 1, 2, 0);
      GameState.softkeyBar.SpriteSheet.drawFrameAt(GameState.screenGraphics, 0, 0, 5, 235, 0, 0);
      
      // blinking prompt
      if ((System.currentTimeMillis() & 512) != 0) GameState.drawText(GameState.screenGraphics, GameState.getText(877), 160, 200, 1, 2, 1);
   }
   
   static void drawMenuOptions()
   {
      // The menu shows only in turn phase 0, or in match phase 13 when the current unit is the
      // active one.
      if (MatchState.turn.phase == 0 || GameState.matchPhase == 13 && MatchState.currentUnit == Unit.activeUnit)
      {
         // j counts the filled entries of indices, which hold text ids.
         int[] indices={0,0,0,0};
         int j=0;
         
         switch (MatchState.menuType)
         {
         	case 5:
                  if (GameState.matchPhase == 10 || GameState.matchPhase == 14)
                  {
                     j++;
                     indices[0]=659;
                  }
                  else if (TurnManager.isNormalTurn())
                  {
                     j++;
                     indices[0]=653;
                     j++;
                     indices[1]=654;
                     j++;
                     indices[2]=655;
                     j++;
                     indices[3]=656;
                  }
                  
         		break;
         	case 6:
                  j++;
                  indices[0]=664;
                  j++;
                  indices[1]=665;
                  
                  if (TurnManager.isNormalTurn())
                  {
                     j++;
                     indices[2]=658;
                  }
                  else
                  {
                     // In a turn that is not normal, the selected unit's marker is drawn once, and
                     // the selection is then cleared.
                     if (MatchState.selectedIndex != -1)
                     {
                        DealEngine.drawUnitMarker(MatchState.leftSide.units[MatchState.selectedIndex], true);
                        MatchState.selectedIndex = -1;
                     }
                  }
                  
         		break;
         	case 9:
                  if (GameState.matchPhase == 10 || GameState.matchPhase == 14)
                  {
                     j++;
                     indices[0]=659;
                  }
                  else
                  {
                     j++;
                     indices[0]=659;
                     j++;
                     indices[1]=657;
                  }
                  
         		break;
         }

         if (j > 0)
         {
            // The title is drawn one row above the items, which end at y 186. Example: with j = 4
            // the title is at 146 and the items at 156, 166, 176 and 186.
            GameState.drawText(GameState.screenGraphics, GameState.getText(613), 5,  196-((j+1)*10), 2, 1, GameState.menuFocus == 1? 10: 11);
            
            if (GameState.matchPhase == 14)
            {
               // scrolling ticker line
            	GameState.screenGraphics.setClip(0, 28, 320, 15);
            	GameState.fillTranslucent(GameState.screenGraphics, 0x50000000, 0, 28, 320, 15);
                // The ticker moves 2 pixels left per call and starts again from the right edge
                // once its whole measured width has left the screen.
                GameState.tickerWidth = GameState.drawText(GameState.screenGraphics, GameState.tickerText, GameState.tickerX, 36, 2, 17, 1);
                GameState.tickerX -= 2;
                if (GameState.tickerX + GameState.tickerWidth < 0) GameState.tickerX = 320;
                GameState.screenGraphics.setClip(0, 0, 320, 240);
            }

            for (int i = 0; i < j; i++)
            	GameState.drawText(GameState.screenGraphics, GameState.getText(indices[i]), 5,  196+(i-j)*10, 2, 1, GameState.menuFocus == 1? 10: 11);
            
            // The header is shown only while the HUD is visible and the menu state is not 7.
            if (!GameState.hudHidden && GameState.menuState != 7) 
            {
                GameState.headerText = GameState.getText(666);
                
                ScreenRenderer.drawHeaderTicker();
            }
         }
      }
   }

/**
 * Builds and fills shared static tables in Game, and draws the dimmed, growing box behind a title.
 * buildRatingTable turns packed nibble ratings into a seven-byte summary per group.
 * loadLevelRecords copies 41-byte source records into 42-byte record slots, then calls
 * computeItemStats to derive the remaining bytes of each slot. setupItemPage loads one page of ids
 * and gives each record a palette number. enterGameState resets input and per-mode state, then
 * queues state 23. scoreBoardMoves applies one round's pairings to the standings or the bracket.
 * All state lives in Game fields, so each caller must write its inputs before the code that reads
 * them runs.
 */

    /**
     * For each of 292 groups, reads 30 member numbers through getShortAt and looks up three bytes
     * of each member's 20-byte entry, which starts at playerData offset 3798. Each byte yields two
     * ratings. A group takes 7 bytes: slots 1 to 6 hold averageOfTopSix of each rating, and slot 0
     * holds their integer mean. 292 * 7 = 2044, which fits in the 2051-byte table.
     */
    private static void buildRatingTable() {
        int tmp = 0;
        Game.ratingTable = new byte[ 2051 ];
        for (int k = 0; k < 292; k++) {
            int[] ratings1 = new int[30];
            int[] ratings2 = new int[30];
            int[] ratings5 = new int[30];
            int[] ratings6 = new int[30];
            int[] ratings3 = new int[30];
            int[] ratings4 = new int[30];

            for (int w = 0; w < 30; w++) {

                // The member number is 1-based, because the entry offset subtracts 1 from it:
                // member 1 maps to offset 3798 and member 2 to 3818.
                tmp = getShortAt(k, w);
                if (tmp == -1) {
                    continue;
                }

                // Each byte packs two ratings, one per nibble, scaled to 50..95
                byte v = Game.playerData[ 3798 + 20 * (tmp - 1) + 10 ];
                // Masking with 240 before shifting drops the sign extension of the signed byte, so
                // each nibble stays in 0..15. For example, byte 0x3A gives a high nibble of 3,
                // which becomes 59, and a low nibble of 10, which becomes 80.
                ratings1[w] = (byte) ((((v & 240) >> 4) * 3) + 50);
                ratings2[w] = (byte) (((v & 15) * 3) + 50);
                v = Game.playerData[ 3798 + 20 * (tmp - 1) + 11 ];
                ratings3[w] = (byte) ((((v & 240) >> 4) * 3) + 50);
                ratings4[w] = (byte) (((v & 15) * 3) + 50);
                v = Game.playerData[ 3798 + 20 * (tmp - 1) + 12 ];
                ratings5[w] = (byte) ((((v & 240) >> 4) * 3) + 50);
                ratings6[w] = (byte) (((v & 15) * 3) + 50);
            }

            // Each ratingsN array goes to slot N, so the slot number matches the array suffix. The
            // order of these writes does not matter, because slot 0 is computed only after all six
            // are set.
            Game.ratingTable[ 7 * k + 1 ] = MathUtil.averageOfTopSix(ratings1);
            Game.ratingTable[ 7 * k + 2 ] = MathUtil.averageOfTopSix(ratings2);
            Game.ratingTable[ 7 * k + 5 ] = MathUtil.averageOfTopSix(ratings5);
            Game.ratingTable[ 7 * k + 6 ] = MathUtil.averageOfTopSix(ratings6);
            Game.ratingTable[ 7 * k + 3 ] = MathUtil.averageOfTopSix(ratings3);
            Game.ratingTable[ 7 * k + 4 ] = MathUtil.averageOfTopSix(ratings4);

            // Slot 0 holds the mean of the six ratings
            Game.ratingTable[ 7 * k + 0 ] = (byte) (
                (Game.ratingTable[ 7 * k + 1 ] + Game.ratingTable[ 7 * k + 2 ] +
                 Game.ratingTable[ 7 * k + 5 ] + Game.ratingTable[ 7 * k + 6 ] +
                 Game.ratingTable[ 7 * k + 3 ] + Game.ratingTable[ 7 * k + 4 ]) / 6);
        }
    }

    /**
     * Walks at most 26 slots, since the count is clamped to 0..26, although each difficulty
     * reserves 30 records of 42 bytes (1260 bytes). Slots at or past getRecordCount() are blanked,
     * and the rest are unpacked from sourceRecords. For example, difficulty 1 and slot 2 give base
     * 1260 + 84 = 1344 and source offset 141 + 82 = 223.
     */
    static void loadLevelRecords(int difficulty) {
        for (int slot = 0;
                 slot < clamp(Game.recordCounts[difficulty], 0, 26); slot++) {
            int base = difficulty * 42 * 30 + slot * 42;
            if (slot >= Game.getRecordCount()) {
                Game.recordNames[difficulty][slot] = "";

                // Only the name and byte 34 are cleared; every other byte of a blank slot keeps
                // its earlier contents.
                Game.recordData[base + 34] = 0;
            } else {
                int src = 141 + slot * 41;

                Game.recordNames[difficulty][slot] = Game.getRecordName(slot);

                // Source byte 14 is split in two: its low nibble goes to byte 34 and its high
                // nibble to byte 37, so both fall in 0..15.
                Game.recordData[base + 34] = (byte) (Game.sourceRecords[src + 14] & 0xF);

                Game.recordData[base + 37] = (byte) ((Game.sourceRecords[src + 14] & 0xF0) >> 4);

                // Masking with 255 and casting back to byte leaves the bit pattern unchanged, so
                // this and the similar lines below are plain byte copies.
                Game.recordData[base + 35] = (byte) (Game.sourceRecords[src + 14 + 1] & 255);

                Game.recordData[base + 36] = (byte) (Game.sourceRecords[src + 14 + 2] & 255);

                Game.recordData[base + 0] = (byte) (Game.sourceRecords[src + 2] & 255);

                Game.recordData[base + 1] = (byte) (Game.sourceRecords[src + 3] & 255);

                Game.recordData[base + 2] = (byte) (Game.sourceRecords[src + 7] & 255);

                Game.recordData[base + 7] = (byte) (Game.sourceRecords[src + 4] & 255);

                Game.recordData[base + 12] = (byte) (Game.sourceRecords[src + 5] & 255);

                Game.recordData[base + 10] = (byte) (Game.sourceRecords[src + 6] & 255);

                Game.recordData[base + 9] = (byte) (Game.sourceRecords[src + 8] & 255);

                Game.recordData[base + 13] = (byte) (Game.sourceRecords[src + 9] & 255);

                // Only the low nibble of source byte 13 is kept, so byte 29 stays in 0..15.
                Game.recordData[base + 29] = (byte) (Game.sourceRecords[src + 13] & 15);

                Game.recordData[base + 38] = (byte) (Game.sourceRecords[src + 19] & 255);

                Game.recordData[base + 33] = (byte) (Game.sourceRecords[src + 17] & 255);

                // In frame states 103, 23 and 21 only, randomizeSlot runs here. It runs before
                // bytes 32, 39, 40 and 30 are written below, so those four always come from the
                // source record or the slot number.
                if (Game.frameState == 103 || Game.frameState == 23 || Game.frameState == 21) {
                    GameLogic.randomizeSlot(difficulty, slot);
                }

                Game.recordData[base + 32] = Game.sourceRecords[src + 10];

                Game.recordData[base + 39] = Game.sourceRecords[src + 11];

                Game.recordData[base + 40] = Game.sourceRecords[src + 12];

                Game.recordData[base + 30] = (byte) slot;

                // computeItemStats must come last, because it reads bytes 0, 1, 2, 7, 9, 10, 12,
                // 13, 32, 39 and 40 just written and fills in the derived offsets.
                computeItemStats(base, Game.getBoostMode(difficulty, slot));

                // Source bytes 0 and 1 are stored in source order as a two-byte pair at ptData
                // offset 17520 + 2 * slot.
                Game.ptData[ 17520 + 2 * slot ] = (byte) (Game.sourceRecords[src + 0] & 255);
                Game.ptData[ 17520 + 2 * slot + 1 ] = (byte) (Game.sourceRecords[src + 0 + 1] & 255);
            }
        }
    }

    /**
     * A page holds 11 items, and pageCount is a ceiling division: 25 entries give 2 + 1 = 3 pages.
     * Each page's ids are read from ftData as 16-bit values at offset page * 22.
     */
    public static void setupItemPage(int page) {
        Game.pageCount = Game.itemEntries.length / 11
               + (Game.itemEntries.length % 11 == 0 ? 0 : 1);
        // For 25 entries and page 2, 33 > 25 holds, so the last page gets 25 % 11 = 3 items. With
        // 22 entries, page 1 gives 22 > 22, which is false, so a full final page still gets 11.
        if ((page + 1) * 11 > Game.itemEntries.length) {
            Game.recordCounts[0] = Game.itemEntries.length % 11;
        } else {
            Game.recordCounts[0] = 11;
        }

        for (int index = 0; index < Game.recordCounts[0]; index++) {
            // Ids are big-endian. Masking both bytes with 255 stops sign extension, so bytes 0x01
            // and 0x2C give 256 + 44 = 300.
            Game.pageItemIds[index] = (Game.ftData[page * 11 * 2 + index * 2] & 255)
                                               << 8;

            Game.pageItemIds[index] += Game.ftData[page * 11 * 2 + index * 2 + 1]
                  & 255;
        }

        // The palette loop below reads byte 33 of records 0 to recordCounts[0]-1 and overwrites
        // it, so these setup calls must run before it.
        GameLogic.initPlayerSlot(0);

        Game.pageTitles[0] = Game.getString(125);

        Game.scrollOffsets[0] = 0;

        PaletteManager.setPalette(0, 19, 0, 0, 0, 19, 19, false, false, 0, 0);

        GameLogic.loadGroupEntries(0, -1);

        int paletteCount = 0;
        byte[][] palettes = new byte[30][4];
        for (int item = 0; item < Game.recordCounts[0]; item++) {
            byte offset = 0;
            int flags;
            // Byte 33 packs the palette key. Bits 2-3 give the style, bits 4-5 give the secondary
            // colour (+15) and bits 6-7 give the primary colour (+12). For example, 0xB4 (180)
            // gives style 1, secondary 18 and primary 14.
            byte style = (byte) (((flags = Game.recordData[item * 42 + offset + 33] & 255) >> 2) & 3);

            /* Palette de l'item */
            byte primary = (byte) (((flags >> 6) & 3) + 12);
            byte secondary = (byte) (((flags >> 4) & 3) + 15);
            // Style 2 draws with a single colour, so the secondary is set equal to the primary.
            if (style == 2) {
                secondary = primary;
            }

            // The shade flag is part of the palette key, so records with the same colours but
            // different shades get separate palettes.
            int shade = Game.getShadeFlag(item * 42 + offset);

            // Only the first item also sets up palette 2, using its own colours.
            if (item == 0) {
                PaletteManager.setPalette(2, 6, 6, 6, 6, primary, secondary,
                                       style == 1, Game.colorMode == 1, 0, shade);
            }

            // Reuse an already built palette with the same colours
            boolean found = false;
            // Two records share a palette when secondary, primary, shade and style all match. A
            // match reuses palette number 6 + k.
            for (int k = 1; k < paletteCount; k++) {
                if (palettes[k][0] == secondary && palettes[k][1] == primary
                    && palettes[k][2] == shade && palettes[k][3] == style) {
                    found = true;

                    // The flag bits in byte 33 are replaced by the palette number here, so after
                    // this pass the byte no longer holds colour bits.
                    Game.recordData[item * 42 + offset + 33] = (byte) (6 + k);
                    break;
                }
            }

            if (!found) {
                // Rows are stored in the same order as the palette numbers, 6 + row.
                // recordCounts[0] is at most 11, so the 30 rows of this array are never all used.
                palettes[paletteCount][0] = secondary;
                palettes[paletteCount][1] = primary;
                palettes[paletteCount][2] = (byte) shade;
                palettes[paletteCount][3] = style;

                PaletteManager.setPalette(6 + paletteCount, 19, 0, 0, 0, primary, secondary,
                                       style == 1, Game.colorMode == 1, 0, shade);

                Game.recordData[item * 42 + offset + 33] = (byte) (6 + paletteCount);

                paletteCount++;
            }
        }
    }

    /**
     * While fadeStep is below 1, the box is scaled from the screen centre (160, 120) and fadeStep
     * is advanced by one. At fadeStep 0 the box is zero-sized at (160, 120), and from 1 on it is
     * the full 296-wide box at (12, 82). Returns false only on a call that advanced the fade.
     */
    public static boolean updateTitleFade(int extraHeight) {
        boolean title = true;
        int x = 12;
        int y = 82;
        int width = 296;
        int height = 96 + extraHeight;
        int fullHeight = height / 1;
        if (Game.fadeStep < 1) {
            title = false;

            x = 160 - Game.fadeStep * 148;

            y = 120 - Game.fadeStep * 38;

            width = 296 * Game.fadeStep;

            height = fullHeight * Game.fadeStep;

            Game.fadeStep++;
        }
        // In state 148 the whole 320x240 screen is dimmed unless skipDimming is set. Otherwise it
        // is dimmed in every state except 369 once fadeStep is non-zero.
        if (Game.frameState == 148) {
            if (!Game.skipDimming) {
                Game.fillTranslucent(Game.graphics, -1610612736, 0, 0, 320, 240);
            }
        } else if (Game.frameState != 369 || Game.fadeStep == 0) {
         // This test reduces to frameState != 0 || !screenDimmed, so in state 0 the dimming fill
         // is drawn only once until screenDimmed is cleared elsewhere.
         if (Game.frameState != 0 || Game.frameState == 0 && !Game.screenDimmed) {
             Game.fillTranslucent(Game.graphics, -1610612736, 0, 0, 320, 240);

            Game.screenDimmed = true;
            }
        }

        UiManager.drawBox(x, y, width, height, 16777215, true);

        return title;
    }

    /**
     * Clears any queued action and all key states, then resets state for one of five mode groups:
     * 9 and 10; 0 to 3; 4 and 5; 11; and all others. Every branch ends by queuing a change to
     * state 23 and clearing the tables.
     */
    protected static void enterGameState() {
        Game.pendingAction = -1;
        Game.actionQueued = false;

        // Clearing every key flag means a key still held from the previous screen is not read as
        // pressed in the new state.
        for (int idx = 0; idx < Input.current.keyStates.length;
                 idx++) {
            Input.current.keyStates[idx] = false;
        }

        // Modes 9 and 10 restart the league at round 0, reload the tn, sn and pn stores, and only
        // then build the digit and short tables.
        if (Game.gameMode == 9 || Game.gameMode == 10) {

            Game.currentRound = 0;
            Game.leagueStarted = true;

            GameLogic.resetState(1);

            Game.resetLeague();

            Game.tnData = GameLogic.accessRecordStore(false, Game.tnData, "db_tn");
            Game.snData = GameLogic.accessRecordStore(false, Game.snData, "db_sn");
            Game.pnData = GameLogic.accessRecordStore(false, Game.pnData, "db_pn");

            GameLogic.buildDigitTable();

            GameLogic.buildShortTable();

            Game.weekIndex = 0;

            Game.detailLevel = 5;

            Game.selectedIndex = 0;

            Game.turnCounter = 0;
            Game.transferPending = false;
            Game.newSeason = true;

            UiManager.setStatus(123);
        } else if (Game.gameMode <= 3) {
            // Mode 2 uses 16 entrants, while modes 0, 1 and 3 use 32.
            if (Game.gameMode == 2) {
                Game.entrantCount = 16;
            } else {
                Game.entrantCount = 32;
            }

            GameLogic.clearBoardState();

            Game.hasSavedGame = false;
            Game.seasonStarted = false;

            Game.ptData = GameLogic.accessRecordStore(false, Game.ptData, "db_pt");
            Game.ftData = GameLogic.accessRecordStore(false, Game.ftData, "db_ft");
            Game.tfData = GameLogic.accessRecordStore(false, Game.tfData, "db_tf");

            // Status 102 is chosen only for mode 0 with ranking enabled; every other case uses
            // 123.
            if ((Game.rankingEnabled) && Game.gameMode == 0) {
                UiManager.setStatus(102);
            } else {
                UiManager.setStatus(123);
            }
        } else if (Game.gameMode < 6) {
            // Modes 4 and 5 run as a cup. In mode 4, sizeOption 0 gives 32 entrants and sizeOption
            // 1 gives 16; mode 5 takes its size from customSizes.
            Game.cupMode = true;
            Game.loadPhase = 3;

            if (Game.gameMode != 5) {
                Game.entrantCount = 32
                              - Game.sizeOption * 16;
            } else {
                Game.entrantCount = Game.customSizes[Game.customSizeIndex];
            }

            GameLogic.allocateBoard();

            GameLogic.resetTimes();
            GameLogic.resetCounts();

            Game.ptData = GameLogic.accessRecordStore(false, Game.ptData, "db_pt");
            Game.ftData = GameLogic.accessRecordStore(false, Game.ftData, "db_ft");
            Game.tfData = GameLogic.accessRecordStore(false, Game.tfData, "db_tf");

            // Mode 5 fills the pairs through initPairTable instead of buildBoardLayout. The board
            // is allocated and the times and counts are reset first either way.
            if (Game.gameMode == 5) {
                Tournament.initPairTable();

                UiManager.setStatus(123);
            } else {
                GameLogic.buildBoardLayout();

                UiManager.setStatus(123);
            }
        } else if (Game.gameMode == 11) {
            Game.hasSavedGame = false;
            Game.seasonStarted = false;
            Game.challengeActive = false;
            Game.playerEliminated = false;

            Game.ptData = GameLogic.accessRecordStore(false, Game.ptData, "db_pt");
            Game.ftData = GameLogic.accessRecordStore(false, Game.ftData, "db_ft");
            Game.tfData = GameLogic.accessRecordStore(false, Game.tfData, "db_tf");

            UiManager.setStatus(123);
        } else {
            // The remaining modes (6 to 8, and 12 upward) use 56 entrants and build the board
            // layout without reloading any record store.
            Game.currentRound = 0;

            Game.entrantCount = 56;

            GameLogic.clearBoardState();

            Game.hasSavedGame = false;
            Game.seasonStarted = false;

            GameLogic.allocateBoard();

            GameLogic.buildBoardLayout();

            UiManager.setStatus(123);
        }

        Game.nextState = 23;
        Game.stateChangePending = true;
        // loadPhase is set to 3 for every mode, not only the cup branch that set it earlier.
        Game.loadPhase = 3;

        GameLogic.clearTables();
    }

    /* Derives the computed stats of the record at iOffset from its base attributes and flags */
    public static void computeItemStats(int iOffset,
                                                              int iBoostMode) {
        // Reads eleven base bytes as unsigned 0..255 values. It derives 17 values from weighted
        // sums passed through scaledDiv, adds bonuses for flag bits, and writes each one through
        // toStat. Only the derived offsets are written, so the base bytes stay as read.
        int stat0 = Game.recordData[iOffset + 0] & 255;
        int stat1 = Game.recordData[iOffset + 1] & 255;
        int stat2 = Game.recordData[iOffset + 2] & 255;
        int stat7 = Game.recordData[iOffset + 7] & 255;
        int stat12 = Game.recordData[iOffset + 12] & 255;
        int stat10 = Game.recordData[iOffset + 10] & 255;
        int stat9 = Game.recordData[iOffset + 9] & 255;
        int stat13 = Game.recordData[iOffset + 13] & 255;
        int stat39 = Game.recordData[iOffset + 39] & 255;
        int stat40 = Game.recordData[iOffset + 40] & 255;
        int flags = Game.recordData[iOffset + 32] & 255;

        // stat22 is a plain integer average: 70 and 81 give 75.
        int stat22 = (stat9 + stat13) / 2;

        // Used in the default raw6 case to weight the larger of stat0 and stat1; a tie picks
        // stat1.
        boolean firstStatHigher = stat0 > stat1;

        // The result depends on the boost mode through positionSkill, and stat11 is written back
        // without further use in this method.
        int stat11 = Game.positionSkill(stat10, stat12, iBoostMode);

        int stat14 = Game.scaledDiv(
                stat2 * 40 + stat0 * 30 + stat13 * 10, 86);
        if ((flags & 0x4) != 0) {
            stat14 += 2;
        }
        if ((flags & 0x200) != 0) {
            stat14 += 7;
        }

        if ((flags & 0x2) != 0) {
            stat14 += 2;
        }

        if ((flags & 262144) != 0) {
            stat14 += 2;
        }
        if ((flags & 131072) != 0) {
            stat14++;
        }

        // The weights 4 and 2 add up to the divisor 6, so stat4 is a weighted average of stat2 and
        // stat13 before its flag bonus.
        int stat4 = Game.scaledDiv(stat2 * 4 + stat13 * 2, 6);
        if ((flags & 0x8) != 0) {
            stat4 += 2;
        }

        // raw5 is divided twice, by 6 here and by 10 below. The flag bonuses land between the two
        // divisions, so each bonus is shrunk by the second one.
        int raw5 = Game.scaledDiv(
                stat0 * 50 + stat2 * 8 + stat10 * 2, 6);

        if ((flags & 0x1) != 0) {
            raw5 += 10;
        }

        if ((flags & 0x4) != 0) {
            raw5 += 5;
        }

        if ((flags & 0x2) != 0) {
            raw5 += 5;
        }

        int stat5 = Game.scaledDiv(raw5, 10);

        // stat8 is computed before stat3 and stat20, which both use it. Larger stat39 or stat40
        // values lower it through the 335 - stat39 - stat40 term.
        int stat8 = Game.scaledDiv(
                stat7 * 3 + (335 - stat39 - stat40) + stat9, 5);

        int stat3 = Game.scaledDiv(
                stat2 * 55 + stat0 * 10 + stat9 * 10 + stat8 * 24, 100);
        if ((flags & 0x10) != 0) {
            stat3 += 3;
        }
        // Boost mode 0 scales stat3 to two thirds and halves stat16 and stat18, whereas any
        // non-zero mode halves stat19, stat20 and stat21 instead.
        if (iBoostMode == 0) {
            stat3 = Game.scaledDiv(stat3 * 2, 3);
        }
        int stat15;
        // The flag 64 bonus applies only in non-zero modes. stat15 is computed here because raw6
        // uses it below.
        if (iBoostMode == 0) {
            stat15 = Game.scaledDiv(stat10 * 8 + stat7 + (160 - stat40), 10);
        } else {
            stat15 = Game.scaledDiv(stat10 * 55 + stat7 * 36 + (160 - stat40) * 10, 100);

            if ((flags & 64) != 0) {
                stat15 += 4;
            }
        }

        int base;
        // In every case the weights add up to the divisor 100: 80+10+5+5, 62+22+11+5, 50+17+33 and
        // 42+37+16+5.
        switch (iBoostMode) {
        case 1:
        case 2:
        case 3:
        case 8:
            base = Game.scaledDiv(stat1 * 80 + stat12 * 10 + stat9 * 5 + stat10 * 5, 100);
            break;
        case 4:
        case 5:
        case 6:
            base = Game.scaledDiv(stat1 * 62 + stat12 * 22 + stat9 * 11 + stat10 * 5, 100);
            break;
        case 10:
            base = Game.scaledDiv(stat1 * 50 + stat10 * 17 + stat9 * 33, 100);
            break;
        default:
            base = Game.scaledDiv(stat1 * 42 + stat12 * 37 + stat9 * 16 + stat10 * 5, 100);
        }

        int stat16 = base;
        if ((flags & 0x20) != 0) {
            stat16 += 3;
        }
        if (iBoostMode == 0) {
            stat16 = Game.scaledDiv(stat16, 2);
        }

        // The stat2 term is subtracted, so this sum can fall below zero before it reaches toStat.
        int stat17 = Game.scaledDiv(
                stat13 * 30 + stat12 * 36 + stat1 * 25 + stat10 * 28 - stat2 * 20, 100);

        if ((flags & 0x20) != 0) {
            stat17 += 2;
        }

        // The weights again add up to 100: 80+13+7, 70+15+15 and 60+25+15. Unlike the first
        // switch, mode 10 falls to the default case here.
        switch (iBoostMode) {
        case 1:
        case 2:
        case 3:
        case 8:
            base = Game.scaledDiv(stat1 * 80 + stat9 * 13 + stat13 * 7, 100);
            break;
        case 4:
        case 5:
        case 6:
            base = Game.scaledDiv(stat1 * 70 + stat9 * 15 + stat13 * 15, 100);
            break;
        default:
            base = Game.scaledDiv(stat1 * 60 + stat9 * 25 + stat13 * 15, 100);
        }

        int stat18 = base;

        if ((flags & 0x10000) != 0) {
            stat18 += 2;
        }

        if (iBoostMode == 0) {
            stat18 = Game.scaledDiv(stat18, 2);
        }

        // The (stat39 - 104) term is negative whenever stat39 is below 104.
        int stat19 = Game.scaledDiv(stat1 * 25 + stat9 * 40 + (stat39 - 104) * 35, 100);

        if ((flags & 0x20) != 0) {
            stat19++;
        }

        if (iBoostMode != 0) {
            stat19 = Game.scaledDiv(stat19, 2);
        }

        // Uses stat19 after its flag bonus and any halving, and adds 12 to stat8 before doubling
        // it.
        int stat20 = Game.scaledDiv(stat19 * 5 + stat9 + (stat8 + 12) * 2 + stat13 * 2, 10);

        if ((flags & 0x20) != 0) {
            stat20++;
        }

        if (iBoostMode != 0) {
            stat20 = Game.scaledDiv(stat20, 2);
        }

        int stat21 = Game.scaledDiv(stat1 * 8 + stat9, 9);
        if ((flags & 0x20) != 0) {
            stat21++;
        }

        if (iBoostMode != 0) {
            stat21 = Game.scaledDiv(stat21, 2);
        }

        int raw6;
        // Mode 0 divides by 70 and leaves out stat0, mode 8 adds stat0 and stat9, and all other
        // modes use the larger of stat0 and stat1 (or stat1 on a tie).
        switch (iBoostMode) {
        case 0:
            raw6 = Game.scaledDiv((stat39 - 110) * 10 + stat1 * 15 + stat10 * 10 + stat15 * 15, 70);
            break;
        case 8:
            raw6 = Game.scaledDiv(stat0 * 13 + (stat39 - 110) * 11 + stat15 * 12 +
                                  stat9 * 15, 50);
            break;
        default:
            if (firstStatHigher) {
                raw6 = Game.scaledDiv((stat39 - 110) * 11 + stat0 * 15 + stat10 * 10 + stat15 * 15, 50);
            } else
                raw6 = Game.scaledDiv(
                        (stat39 - 110) * 11 + stat1 * 15 + stat10 * 10 + stat15 * 15, 50);
        }

        int stat6 = raw6;
        // The 0x40 flag moves stat6 by +7, and without it stat6 drops by 3, a gap of 10 between
        // the two cases.
        if ((flags & 0x40) != 0) {
            stat6 += 7;
        } else {
            stat6 -= 3;
        }

        int stat23 = Game.scaledDiv(
                stat0 * 10 + stat2 * 40 + stat13 * 30, 84);

        if ((flags & 0x40000) != 0) {
            stat23 += 5;
        }

        if ((flags & 0x2) != 0) {
            stat23++;
        }

        if ((flags & 0x20000) != 0) {
            stat23++;
        }

        // Boost modes 2 to 5 and 11 to 14 add one to stat23.
        if (iBoostMode == 2 || iBoostMode == 3 || iBoostMode == 4 ||
                iBoostMode == 5 || iBoostMode == 11 || iBoostMode == 12 ||
                iBoostMode == 13 || iBoostMode == 14) {
            stat23++;
        }

        // Each value is a local int, so the order of these writes does not change the results.
        // Only derived offsets are written, and the base bytes read above stay as they were.
        Game.recordData[iOffset + 8] = Game.toStat(stat8);
        Game.recordData[iOffset + 3] = Game.toStat(stat3);
        Game.recordData[iOffset + 5] = Game.toStat(stat5);
        Game.recordData[iOffset + 23] = Game.toStat(stat23);
        Game.recordData[iOffset + 11] = Game.toStat(stat11);
        Game.recordData[iOffset + 4] = Game.toStat(stat4);
        Game.recordData[iOffset + 6] = Game.toStat(stat6);
        Game.recordData[iOffset + 21] = Game.toStat(stat21);
        Game.recordData[iOffset + 15] = Game.toStat(stat15);
        Game.recordData[iOffset + 18] = Game.toStat(stat18);
        Game.recordData[iOffset + 16] = Game.toStat(stat16);
        Game.recordData[iOffset + 14] = Game.toStat(stat14);
        Game.recordData[iOffset + 17] = Game.toStat(stat17);
        Game.recordData[iOffset + 21] = Game.toStat(stat21);
        Game.recordData[iOffset + 19] = Game.toStat(stat19);
        Game.recordData[iOffset + 20] = Game.toStat(stat20);
        Game.recordData[iOffset + 22] = Game.toStat(stat22);
    }

    /**
     * Plays one round chosen by currentRound: rounds below 14 are group matches, 14 to 17 are
     * four-team groups, and 18 to 21 are the knockout bracket. The result kind is scored on column
     * 1: kind 3 gives the first side 3, kind 2 gives both sides 1, and any other kind gives the
     * second side 3. The tally columns are 5 - kind and 1 + kind, so kind 3 adds to columns 2 and
     * 4, and kind 2 adds to column 3 for both sides.
     */
    static void scoreBoardMoves() {
        Game.slotCursor = 0;

        if (Game.currentRound < 14) {
            for (int idx = 0; idx < 112;
                     idx++) {
                // 112 = 28 * 4 pair slots, all cleared to -1 at the start of each group round.
                Game.pairSlots[idx] = -1;
            }

            for (int idx = 0; idx < 8;
                     idx++) {
                for (int idy = 0; idy < 8;
                         idy++) {
                    // schedule[i][j] holds the 1-based round in which positions i and j meet. Each
                    // of the 7 groups (idk) stores its 8 members at i + idk * 8.
                    if (GameState.schedule[idx][idy] == Game.currentRound + 1) {
                        boolean fullyMatched = true;
                        for (int idk = 0; idk < 7;
                                 idk++) {
                            // When either side is empty (-1), no match is played. If one side is
                            // position 7, the pair is still recorded at slot 4 * (3 + idk * 4),
                            // and position 7's column 1 is set to -1.
                            if (Game.groupTeams[idx + idk * 8] == -1 || Game.groupTeams[idy + idk * 8] == -1) {
                                if (idx == 7) {
                                    Game.pairSlots[4 * (3 + idk * 4)] = (short) (idx + idk * 8);

                                    Game.pairSlots[4 * (3 + idk * 4) + 1] = (short) (idy + idk * 8);

                                    Game.standings[idx + idk * 8][1] = -1;
                                } else if (idy == 7) {
                                    Game.pairSlots[4 * (3 + idk * 4)] = (short) (idx + idk * 8);

                                    Game.pairSlots[4 * (3 + idk * 4) + 1] = (short) (idy + idk * 8);

                                    Game.standings[idy + idk * 8][1] = -1;
                                }

                                fullyMatched = false;
                            } else {
                                boolean filledSlot = false;
                                // If the current slot already holds both sides, slotCursor is
                                // moved on by one while applyPairMove runs and moved back
                                // afterwards.
                                if (Game.pairSlots[Game.slotCursor * 4] != -1 &&
                                       Game.pairSlots[Game.slotCursor * 4 + 1] != -1) {
                                    Game.slotCursor++;
                                    filledSlot = true;
                                }

                                byte moveKind = GameLogic.applyPairMove(idx + idk * 8, idy + idk * 8);
                                if (moveKind > 0) {
                                    Game.standings[idx + idk * 8][5 -
                                                              moveKind]++;

                                    Game.standings[idy + idk * 8][1 +
                                                              moveKind]++;
                                    if (moveKind == 3) {
                                        Game.standings[idx + idk * 8][1] += 3;
                                    } else if (moveKind == 2) {
                                        Game.standings[idx + idk * 8][1]++;
                                        Game.standings[idy + idk * 8][1]++;
                                    } else {
                                        Game.standings[idy + idk * 8][1] += 3;
                                    }
                                }

                                if (filledSlot) {
                                    Game.slotCursor--;
                                }
                            }

                            // The cursor steps 4 per group. After the seven groups, % 4 returns it
                            // to the offset within a group, and it moves on by one only when every
                            // group had both sides present.
                            Game.slotCursor += 4;
                        }

                        Game.slotCursor = Game.slotCursor % 4;
                        if (fullyMatched) {
                            Game.slotCursor++;
                        }
                    }
                }
            }

            return;
        }
        // Four groups of four play a round robin over rounds 15 to 17, with d = currentRound - 15.
        // d = 0 pairs 0-1 and 2-3, d = 1 pairs 0-2 and 1-3, and d = 2 pairs 0-3 and 1-2. Unlike
        // the group stage, a kind of 0 is not skipped here.
        if (Game.currentRound < 18) {
            for (int idx = 0; idx < 4;
                     idx++) {
                byte moveKind = GameLogic.applyPairMove(idx * 4,
                        idx * 4 + (Game.currentRound - 15) + 1);

                Game.standings[idx * 4][5 - moveKind]++;

                Game.standings[idx * 4 + (Game.currentRound - 15) +
                                 1][1 + moveKind]++;

                if (moveKind == 3) {
                    Game.standings[idx * 4][1] += 3;
                } else if (moveKind == 2) {
                    Game.standings[idx * 4][1]++;
                    Game.standings[idx * 4 + (Game.currentRound - 15) +
                              1][1]++;
                } else {
                    Game.standings[idx * 4 + (Game.currentRound - 15) +
                              1][1] += 3;
                }

                // Second match of the four, using integer division. For d = 1, (4 - 1) / 2 = 1 and
                // 3 - 1 / 2 = 3, so positions 1 and 3 meet.
                moveKind = GameLogic.applyPairMove(idx * 4 +
                        (4 - (Game.currentRound - 15)) / 2,
                        idx * 4 +
                        3 - (Game.currentRound - 15) / 2);

                Game.standings[idx * 4 + (4 - (Game.currentRound - 15)) / 2][5 -
                                                            moveKind]++;

                Game.standings[idx * 4 + 3 -
                                (Game.currentRound - 15) / 2][1 + moveKind]++;

                if (moveKind == 3) {
                    Game.standings[idx * 4 + (4 - (Game.currentRound - 15)) / 2][1] += 3;
                } else if (moveKind == 2) {
                    Game.standings[idx * 4 + (4 - (Game.currentRound - 15)) / 2][1]++;
                    Game.standings[idx * 4 + 3 -
                              (Game.currentRound - 15) / 2][1]++;
                } else {
                    Game.standings[idx * 4 + 3 -
                                   (Game.currentRound - 15) / 2][1] += 3;
                }
            }

            return;
        }
        // Rounds 18 to 21 play 2^(21 - round) matches: 8, 4, 2 and then 1. Each winner is copied
        // into the next level at bracketOffsets[round - 17]. The player counts as eliminated
        // unless playerTeams[0] wins one of the matches.
        if (Game.currentRound < 22) {
            Game.playerEliminated = true;

            // Winners of each pairing move on to the next bracket round
            for (int match = 0; match < powInt(2, 21 - Game.currentRound);
                     match++) {
                // Kind 3 advances the first entry of the pair, and any other result advances the
                // second, so a bracket match never stays tied.
                if (GameLogic.applyPairMove(Game.bracket[Game.bracketOffsets[Game.currentRound - 18] + match *
                                             2],
                                                Game.bracket[Game.bracketOffsets[Game.currentRound - 18] + match *
                                                2 + 1]) == 3) {
                    Game.bracket[Game.bracketOffsets[Game.currentRound -
                                     17] + match] = Game.bracket[Game.bracketOffsets[Game.currentRound -
                                                                   18] + match * 2];

                    if (Game.bracket[Game.bracketOffsets[Game.currentRound - 18] +
                                      match * 2] == Game.playerTeams[0]) {
                        Game.playerEliminated = false;
                    }
                } else {
                    Game.bracket[Game.bracketOffsets[Game.currentRound -
                                     17] + match] = Game.bracket[Game.bracketOffsets[Game.currentRound -
                                                                      18] + match * 2 + 1];

                    if (Game.bracket[Game.bracketOffsets[Game.currentRound - 18] +
                                     match * 2 + 1] == Game.playerTeams[0]) {
                        Game.playerEliminated = false;
                    }
                }
            }
        }
    }

/**
 * Draws two scrolling list screens and keeps season data in the shared static GameState arrays. It
 * also ranks fixed three-slot record tables, picks random opponents by weight tier, fills a
 * top-ten score table, turns group standings into knockout slots and produces match scores. The
 * methods talk to each other only through GameState fields such as listData, topEntries,
 * candidateCount, qualifiedSlots, bracket and matchScores, so callers must fill those fields
 * before they draw or compute. Both list screens draw the six rows that start at
 * GameState.scrollOffset. matchIndex picks the four-short slot that computeDirection writes.
 */

    // 列表界面：图标、名称与两列文字
    public static void drawSquadList() {
        // The header band is painted only when there is data. When listData[0] is 0, a placeholder
        // box and string 242 are drawn and the method returns before screenId or the scroll bar
        // are touched.
        if (GameState.listData[0] != 0)
            GameState.fillBox(-1, 30, 322, 22, 0x748b93, true, 0x748b93);
        if (GameState.listData[0] == 0) {
            GameState.fillBox(40, 60, 240, 100, 0x7fffffff, true, 0x7fffffff);
            GameState.drawText(GameState.graphics, GameState.getString(242), 160, 120, 2, 2, 0);
            return;
        }
        String s[] = new String[2];
        s[0] = GameState.getString(581);
        s[1] = GameState.getString(604);
        GameState.screenId = 0x2e5;
        // The scroll bar gets a fixed count of 11, with 6 as the visible row count used by the
        // loop below.
        GameState.drawScrollBar(302, 135, 68, GameState.scrollLimit(11, 6));
        for (int j1 = 0; j1 < s.length; j1++)
            GameState.drawText(GameState.graphics, s[j1], 130 + j1 * 90, 41, 2, 18, 9);

        // Each row k1 reads the pair listData[k1*2] (sprite and teamNames index) and
        // listData[k1*2+1] (key for loadText). Its y position is 75 plus 24 per visible row, so
        // the third visible row sits at y=123.
        for (int k1 = 0 + GameState.scrollOffset; k1 < GameState.scrollOffset + 6; k1++) {
            int i1 = 75 + (k1 - GameState.scrollOffset) * 24;
            GameState.fillBox(28, i1 - 10, 256, 21, 0xffffff, true, 0xd0d0d0);
            DealEngine.drawSpriteClipped(GameState.graphics, GameState.listData[k1 * 2], 35, i1 - 7);
            GameState.drawText(GameState.graphics, GameState.teamNames[GameState.listData[k1 * 2]], 61, i1, 2, 17, 0);
            // The label index is 582 + (k1+1)/3 when k1 is 0 or at least 5, and 583 for k1 1
            // through 4. So k1=0 gives 582, k1=5 gives 584 and k1=8 gives 585.
            GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(GameState.getString(582 + (k1 <= 0 || k1 >= 5 ? (k1 + 1) / 3 : 1))).toString(), 130, i1, 2, 18, 0);
            int l1 = GameState.listData[k1 * 2];
            int j2 = GameState.listData[k1 * 2 + 1];
            // When the pair's second value equals highlightKey, highlightLabel is drawn in place
            // of the loaded text.
            if (j2 == GameState.highlightKey)
                GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(GameState.highlightLabel).toString(), 206, i1, 2, 18, 0);
            else
                GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(DealEngine.loadText(l1, j2)).toString(), 206, i1, 2, 18, 0);
        }

    }

    // 从记录表中读取一条记录（类型 4/5/6 每条占 6 字节，其余每条占 2 字节）
    public static int[] loadStats(int i, int j, int type) {
        // The result always has five slots, but only indices 0, 1 and 4 are written here; slots 2
        // and 3 stay 0.
        int k = 5;
        int[] stat = new int[k];
        byte[] data = null;
        switch (type) {
            case 2:
                data = GameState.recordTable2;
                break;
            case 4:
                data = GameState.recordTable4;
                break;
            case 5:
                data = GameState.recordTable5;
                break;
            case 6:
                data = GameState.recordTable6;
                break;
        }
        // Table 2 keeps three 2-byte slots per group, so group i slot j starts at 6*i + 2*j; i=2,
        // j=1 gives byte 14. Tables 4, 5 and 6 use 6*i and ignore j.
        int l = 3 * (i * 2) + j * 2;
        if (type == 6 || type == 5 || type == 4)
            l = 6 * i;
        byte byte0 = data[l];
        byte byte1 = data[l + 1];
        // stat[0] and stat[1] both come from the first two bytes. stat[1] joins a bit field of the
        // first byte with the whole second byte.
        stat[0] = GameState.readBits(byte0, 7, 6);
        stat[1] = GameState.combineBits((byte) (GameState.readBits(byte0, 0, 0) & 0xff), byte1);
        // The four bytes at l+2 to l+5 are joined by toInt into stat[4], but only for tables 4, 5
        // and 6.
        if (type == 6 || type == 5 || type == 4)
            stat[4] = GameState.toInt(data[l + 2], data[l + 3], data[l + 4], data[l + 5]);
        return stat;
    }

    /**
     * Puts a new entry into group "type" of the table chosen by k, keeping the group at three
     * slots. l ends as the insert position 0–2, or 3 when nothing is written.
     */
    public static void insertRecord(int type, int f2, int f4, int f5, int f6, int k, int team) {
        // Input above 511 for f4 or above 31 for f5 is dropped silently, with no write and no
        // sync.
        if (f4 > 511 || f5 > 31)
            return;
        int l = 0;
        // Tables 4, 5 and 6 compare only the group's single record. If its stat[4] is at least
        // team, l becomes 3 and nothing is written; otherwise l stays 0 and the new entry goes
        // first.
        if (k == 6 || k == 5 || k == 4) {
            int ai[];
            if ((ai = loadStats(type, 0, k))[4] >= team)
                l = 3;
        } else {
            int ai1[][] = new int[3][];
            for (int i1 = 0; i1 < 3; i1++)
                ai1[i1] = loadStats(type, i1, k);

            // 找到新记录应插入的位置
            for (l = 0; l < 3; l++) {
                if (k == 1) {
                    if (f6 / 10 > ai1[l][3] / 10 && ai1[l][3] != 0)
                        continue;
                    break;
                }
                // The scan stops at the first slot whose stat[0] is below f2 or is 0, so values
                // stay in descending order and an equal value is pushed behind the new one. With
                // 90, 70, 0 and f2=80, l becomes 1.
                if (f2 < ai1[l][0] && ai1[l][0] != 0)
                    continue;
                break;
            }

        }
        // j1 is the slot width of 2 bytes for every table handled, and k1 = 6 is the byte size of
        // one group.
        int j1 = -1;
        byte abyte0[] = null;
        if (k == 5) {
            j1 = 2;
            abyte0 = GameState.recordTable5;
        }
        if (k == 2) {
            j1 = 2;
            abyte0 = GameState.recordTable2;
        } else if (k == 6) {
            j1 = 2;
            abyte0 = GameState.recordTable6;
        } else if (k == 4) {
            j1 = 2;
            abyte0 = GameState.recordTable4;
        }
        int k1 = j1 * 3;
        if (l < 3) {
            // 后移其后的记录，空出插入位置
            int l1 = type * k1 + 3 * j1 - 1;
            // Copying runs from the group's last byte downward, so each byte is read before it is
            // overwritten. For type=1 and l=0, bytes 6–9 move to 8–11: slot 0 shifts to slot 1,
            // slot 1 to slot 2, and the old slot 2 is lost.
            do {
                if (l1 <= type * k1 + (l + 1) * j1 - 1)
                    break;
                abyte0[l1] = abyte0[l1 - j1];
                l1--;
            } while (true);
            // Each table has its own writer. writeRecord2 takes no team value.
            if (k == 5)
                GameState.writeRecord5(type, l, f2, f4, team);
            else if (k == 2)
                GameState.writeRecord2(type, l, f2, f4);
            else if (k == 4)
                GameState.writeRecord4(type, l, f2, f4, team);
            else if (k == 6)
                GameState.writeRecord6(type, l, f2, f4, team);
            // recordMarks keeps three marks per group in step with the shifted slots, and the new
            // slot gets the mark 31.
            for (int i2 = 2; i2 > l; i2--)
                GameState.recordMarks[type * 3 + i2] = GameState.recordMarks[type * 3 + i2 - 1];

            GameState.recordMarks[type * 3 + l] = 31;
            // The store is synced only when an entry was inserted.
            GameLogic.syncRecordStore(true);
        }
    }

    /**
     * 收集权重落在 tierRange 对应区间内的编号；tierRange 小于 5 时只查 skipTeamIdx 这一组。
     */
    private static int[] collectByTier(int tierRange, int skipTeamIdx) {
        // candidateCount is not reset here. Each call returns a new 200-slot array, but writes its
        // matches starting at the current count, then raises that count.
        int cand[] = new int[200];
        for (int i = 0; i < 5; i++) {
            // From tierRange 5 upward all five leagueRanges pairs (start, exclusive end) are
            // scanned; below 5 only pair skipTeamIdx is scanned.
            if (tierRange >= 5 || i == skipTeamIdx) {
                for (int j = GameState.leagueRanges[i * 2]; j < GameState.leagueRanges[i * 2 + 1]; j++) {
                    // applyValue runs for every id, including the one skipped next, before
                    // getTierWeight(0) is read for it.
                    DealEngine.applyValue(0, j, 0);
                    // The id equal to the low byte of profile[22] is never a candidate.
                    if (j == (GameState.profile[22] & 0xff))
                        continue;
                    int w = getTierWeight(0) / 2;
                    boolean match;
                    // Tiers pair up into bands of 10 on w: 0–2 need w≤10, 3–4 need 11–20, 5–6 need
                    // 21–30, 7–8 need 31–40, 9–10 need 41–50, and higher tiers need w above 50.
                    // For example, w=25 matches only tiers 5 and 6.
                    switch (tierRange) {
                        case 0:
                        case 1:
                        case 2:
                            match = (w <= 10);
                            break;
                        case 3:
                        case 4:
                            match = (w <= 20 && w > 10);
                            break;
                        case 5:
                        case 6:
                            match = (w <= 30 && w > 20);
                            break;
                        case 7:
                        case 8:
                            match = (w <= 40 && w > 30);
                            break;
                        case 9:
                        case 10:
                            match = (w <= 50 && w > 40);
                            break;
                        default:
                            match = (w > 50);
                            break;
                    }
                    if (match)
                        cand[GameState.candidateCount++] = j;
                }
            }
        }
        return cand;
    }

    /**
     * Chooses the number of opponents and their ids from a tier. The tier comes from the current
     * weight, a factor taken from profile[30] and a fame level. It fills opponentIds and
     * opponentNames.
     */
    public static void pickOpponents() {
        // val is five times the weight, so a weight of 9 gives 45.
        int val = getTierWeight(0) * 10 / 2;
        int i = 0;

        // Values 0–2 of profile[30] give 150, 3 gives 75, 4 gives 100, and any other value leaves
        // i at 0.
        switch (GameState.profile[30]) {
            case 0:
                i = 150;
                break;
            case 1:
                i = 150;
                break;
            case 2:
                i = 150;
                break;
            case 3:
                i = 75;
                break;
            case 4:
                i = 100;
                break;
        }

        int j = 0;
        int k = -1;
        int i1 = 0;
        // k stays -1 unless the loop breaks. A found k gives fame level 5 when below 3, else 4.
        for (; i1 < GameState.topEntries.length / 3; i1++) {
            if (GameState.topEntries[i1 * 3 + 1] != GameState.profile[22] || GameState.topEntries[i1 * 3 + 2] != GameState.profile[31])
                continue;
            k = i1;
            break;
        }

        // With k below 0, fame is the count-weighted average of fameStats[1..3][1], with the
        // counts in [x][0]. Above 600 gives 3, above 500 gives 2, otherwise 1, and no counts at
        // all gives 1. Counts 1, 1, 0 with values 700 and 400 average 550, which gives 2.
        int currentHomeFame = (k < 0)
                ? ((GameState.fameStats[1][0] + GameState.fameStats[2][0] + GameState.fameStats[3][0]) > 0
                ? (i1 = (GameState.fameStats[1][1] * GameState.fameStats[1][0]
                + GameState.fameStats[2][1] * GameState.fameStats[2][0]
                + GameState.fameStats[3][1] * GameState.fameStats[3][0])
                / (GameState.fameStats[1][0] + GameState.fameStats[2][0] + GameState.fameStats[3][0])) > 600
                ? 3
                : i1 > 500
                ? 2
                : 1
                : 1)
                : k < 3 ? 5 : 4;

        GameState.candidateCount = 0;
        // i*val/10000 is rounded, with a remainder above 5000 rounding up. For i=150 and val=45,
        // 6750 gives 0+1, and fame 2 makes tier 3.
        i1 = (i * val) / 10000 + currentHomeFame + (((i * val) % 10000 <= 5000) ? 0 : 1);
        k = GameState.profile[30];

        // k is reused here as the league group passed to collectByTier.
        int ai[] = collectByTier(i1, k);
        // With fewer than 3 candidates the search widens with tiers 4 and then 6. candidateCount
        // keeps growing across both calls, and ai becomes the array returned by the tier-6 call,
        // with the earlier calls' candidates copied in ahead of its own.
        if (GameState.candidateCount < 3) {
            int c0 = GameState.candidateCount;
            int[] ai4 = collectByTier(4, k);
            System.arraycopy(ai, 0, ai4, 0, c0);
            int c1 = GameState.candidateCount;
            ai = collectByTier(6, k);
            System.arraycopy(ai4, 0, ai, 0, c1);
        }
        int l1;
        // Tiers below 5 always give 2 opponents; higher tiers take a random count from
        // randomRange(2, 5).
        GameState.opponentIds = new int[l1 = i1 < 5 ? 2 : randomRange(2, 5)];
        GameState.opponentNames = new String[l1];
        int ai2[] = new int[l1];
        // 随机抽取互不重复的候选
        for (k = 0; k < l1; k++) {
            int i2 = randomRange(0, GameState.candidateCount - k - 1);
            for (; !GameState.notIn(ai[i2], ai2); i2 = randomRange(0, GameState.candidateCount - k - 1))
                ;
            ai2[k] = ai[i2];
            GameState.opponentIds[k] = ai2[k];
            GameState.opponentNames[k] = GameState.nameOf(GameState.opponentIds[k]);
            ai[i2] = ai[(GameState.candidateCount - k) - 1];
        }

    }

    /**
     * 绘制排行榜：名次、名称与得分
     */
    public static void drawSummary() {
        // Unlike drawSquadList, the header band and the placeholder box are always painted, even
        // when there is data.
        GameState.fillBox(-1, 30, 322, 22, 0x748b93, true, 0x748b93);
        GameState.fillBox(40, 60, 240, 100, 0x7fffffff, true, 0x7fffffff);
        if (GameState.listData[0] == 0) {
            GameState.drawText(GameState.graphics, GameState.getString(242), 160, 120, 2, 2, 0);
            return;
        }
        String s[] = new String[3];
        s[0] = GameState.getString(601);
        s[1] = GameState.getString(604);
        s[2] = GameState.getString(610);
        GameState.screenId = 0x2e5;
        int j = 0;
        // topEntries holds ten triples of (score, team slot, member). Only triples whose score is
        // not -1 are counted for the scroll bar.
        for (int i = 0; i < GameState.topEntries.length; i++)
            if (i % 3 == 0 && GameState.topEntries[i] != -1)
                j++;

        GameState.drawScrollBar(160, 135, 72, GameState.scrollLimit(j, 6));
        for (int k = 0; k < 3; k++)
            GameState.drawText(GameState.graphics, s[k], 123 + k * 74, 41, 2, 18, 9);

        for (int l = 0 + GameState.scrollOffset; l < GameState.scrollOffset + 6; l++) {
            int k1 = 75 + (l - GameState.scrollOffset) * 24;
            // The first -1 score ends drawing, because assignScores resets the whole table to -1
            // and inserts from the front.
            if (GameState.topEntries[l * 3] == -1)
                return;
            GameState.fillBox(15, k1 - 10, 290, 21, 0xffffff, true, 0xd0d0d0);
            DealEngine.drawSpriteClipped(GameState.graphics, GameState.teamIds[GameState.topEntries[l * 3 + 1]], 28, k1 - 7);
            GameState.drawText(GameState.graphics, GameState.teamNames[GameState.teamIds[GameState.topEntries[l * 3 + 1]]], 54, k1, 2, 17, 0);
            GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(l + 1).toString(), 123, k1, 2, 18, 0);
            String s1 = DealEngine.loadText(GameState.teamIds[GameState.topEntries[l * 3 + 1]], GameState.topEntries[l * 3 + 2]);
            // The user's own entry shows the name from customNames instead of the loaded text.
            if (GameState.topEntries[l * 3 + 1] == GameState.userTeam[0] && GameState.topEntries[l * 3 + 2] == GameState.profile[31])
                s1 = GameState.customNames[0][GameState.profile[31]];
            GameState.drawText(GameState.graphics, s1, 191, k1, 2, 18, 0);
            GameState.drawText(GameState.graphics, (new StringBuffer()).append("").append(GameState.topEntries[l * 3]).toString(), 267, k1, 2, 18, 0);
        }

    }

    // --- helpers for assignScores ---

    private static int calcRating(int f2, int f4) {
        // Loads record 1 for (f2, f4), then reads from it the value whose length recordLength(1,
        // 0) gives.
        GameState.loadRecord(1, f2, f4);
        return GameLogic2.readRecordByte(1, 0, GameState.recordLength(1, 0));
    }

    /**
     * 计算得分并填入前十名列表
     */
    public static void assignScores() {
        // Scoring is skipped when the result of the previous round (roundNumber-1) is already
        // nonzero.
        if (GameState.roundResults[(GameState.roundNumber - 1) * 2] != 0)
            return;
        try {
            GameState.matchIndex = 0;
            // 12 teams are scored, or 20 with extendedLeague.
            int i = !GameState.extendedLeague ? 12 : 20;
            // All 30 cells, ten triples, are reset to -1, so empty slots lose every score
            // comparison below.
            for (int j = 0; j < 30; j++)
                GameState.topEntries[j] = -1;

            GameState.topThreshold = 0;
            for (int k = 0; k < i; k++) {
                // Teams whose record columns 2–4 add up to 0 are skipped, which also keeps the
                // division below from dividing by zero.
                int i1 = GameState.teamRecords[k][2] + GameState.teamRecords[k][3] + GameState.teamRecords[k][4];
                if (i1 == 0)
                    continue;
                // The division truncates before the multiplication, so 10 points over 4 gives
                // 2*60=120, not 150.
                int l1 = ((GameState.teamStats[k][1] / i1) * 60);
                int j2 = 0;
                // Other teams check 11 members; the user's team checks squadSizes[0] members.
                int i3 = 11;
                if (GameState.userTeam[0] == k)
                    i3 = GameState.squadSizes[0];
                for (int l3 = 0; l3 < i3 && (j2 <= 2 || GameState.userTeam[0] == k); l3++) {
                    if (j2 > 2 && l3 != Unit.selectedIndex)
                        continue;
                    int i4 = calcRating(GameState.teamIds[k], l3);
                    if (l3 == Unit.selectedIndex && GameState.userTeam[0] == k) {
                        short word0 = GameState.primaryStats[1][GameState.profile[31]];
                        short word1 = GameState.secondaryStats[1][GameState.profile[31]];
                        int k3 = GameState.fameStats[GameState.roundResults[2 * (GameState.roundNumber - 1)] + 1][1];
                        int k4;
                        // The user's selected member scores l1 + i4/2 + 5*(word0+word1) +
                        // 12*k3/100. For example, 120 + 80/2 + 5*6 + 12*500/100 = 250. Scores at
                        // or below topThreshold are skipped.
                        if ((k4 = l1 + i4 / 2 + (word0 + word1) * 5 + (12 * k3) / 100) <= GameState.topThreshold)
                            continue;
                        // The first of ten slots holding a lower score gets the entry, so the
                        // table stays in descending order and ties keep the earlier entry ahead.
                        for (int i5 = 0; i5 < 10; i5++) {
                            if (k4 <= GameState.topEntries[i5 * 3])
                                continue;
                            GameLogic2.insertTopEntry(i5, k4, k, GameState.profile[31]);
                            j2++;
                            break;
                        }

                        continue;
                    }
                    // Other members count only with a rating strictly between 70 and 85.
                    if (i4 <= 70 || i4 >= 85)
                        continue;
                    int j4;
                    // Other members score l1 + i4 + 2*i1. For example, 120 + 80 + 2*4 = 208.
                    if ((j4 = l1 + i4 + 2 * i1) <= GameState.topThreshold)
                        continue;
                    for (int j5 = 0; j5 < 10; j5++) {
                        if (j4 <= GameState.topEntries[j5 * 3])
                            continue;
                        GameLogic2.insertTopEntry(j5, j4, k, l3);
                        j2++;
                        break;
                    }

                }

            }

        } catch (Exception exception) {
            // Any exception ends scoring silently, leaving topEntries filled only up to that
            // point.
            return;
        }
    }

    // The round starts over: no card picked or played, no slot chosen
    static void resetRound() {
        GameState.playCount = 0;
        GameState.pendingPick = 0;
        GameState.pendingCount = 0;
        GameState.selectedSlot = -1;
    }

    // 小组赛结束后排出各组名次并分配淘汰赛对阵
    static void arrangeRound() {
        // Runs only in round (groupSize-1)*2, where groupSize is the team count over the group
        // count. A pair (24, 4) gives groups of 6 and round 10.
        if (GameState.roundNumber != (GameState.groupConfig[2 * GameState.groupConfigIndex] / GameState.groupConfig[2 * GameState.groupConfigIndex + 1] - 1) * 2)
            return;
        for (int i = 0; i < GameState.groupLeaders.length; i++)
            GameState.groupLeaders[i] = false;

        GameState.groupsFinished = true;
        int groupSize = GameState.groupConfig[2 * GameState.groupConfigIndex] / GameState.groupConfig[2 * GameState.groupConfigIndex + 1];
        int groupCount = GameState.groupConfig[2 * GameState.groupConfigIndex + 1];
        int points[] = new int[groupCount];
        int goalDiff[] = new int[groupCount];
        int userSeed = -1;
        for (int g = 0; g < groupCount; g++) {
            // The points and the goal difference at short offset 5 are copied per member, with
            // slot g*groupSize+m.
            byte groupPoints[] = new byte[groupSize];
            short groupDiff[] = new short[groupSize];
            for (int m = 0; m < groupSize; m++) {
                groupPoints[m] = GameState.teamStats[g * groupSize + m][1];
                groupDiff[m] = ScreenController.readShort(GameState.teamStats[g * groupSize + m], 5);
            }
            // order covers six members, so groupSize must not be larger than 6.
            byte order[] = {0, 1, 2, 3, 4, 5};
            for (int m = 0; m < groupSize; m++) {
                for (int n = m + 1; n < groupSize; n++) {
                    // A descending exchange sort on points, then goal difference. All three arrays
                    // are swapped together, so order always tracks which member holds each place.
                    if (groupPoints[m] < groupPoints[n] || groupPoints[m] == groupPoints[n] && groupDiff[m] < groupDiff[n]) {
                        byte b1 = groupPoints[m];
                        groupPoints[m] = groupPoints[n];
                        groupPoints[n] = b1;
                        byte b2 = order[m];
                        order[m] = order[n];
                        order[n] = b2;
                        short s1 = groupDiff[m];
                        groupDiff[m] = groupDiff[n];
                        groupDiff[n] = s1;
                    } else if (groupPoints[m] == groupPoints[n] && groupDiff[m] == groupDiff[n] && order[m] > order[n]) {
                        // 积分和净胜球相同时按种子顺序决定先后
                        int posM = -1;
                        // A team missing from seedOrder keeps position -1. The team found later in
                        // seedOrder moves behind.
                        int posN = -1;
                        int p = 0;
                        while (p < GameState.seedOrder.length) {
                            if (GameState.teamIds[g * groupSize + order[m]] == GameState.seedOrder[p])
                                posM = p;
                            else if (GameState.teamIds[g * groupSize + order[n]] == GameState.seedOrder[p])
                                posN = p;
                            if (posM != -1 && posN != -1)
                                break;
                            p++;
                        }
                        if (posM > posN) {
                            byte b1 = groupPoints[m];
                            groupPoints[m] = groupPoints[n];
                            groupPoints[n] = b1;
                            byte b2 = order[m];
                            order[m] = order[n];
                            order[n] = b2;
                            short s1 = groupDiff[m];
                            groupDiff[m] = groupDiff[n];
                            groupDiff[n] = s1;
                        }
                    }
                }
            }
            // If the user's slot lies in this group, the user goes through only as winner or
            // runner-up. userSeed is then g for a winner, or groupCount+g for a runner-up.
            if (g * groupSize <= GameState.userSlot && GameState.userSlot <= g * groupSize + groupSize - 1) {
                if (order[0] + g * groupSize != GameState.userSlot && order[1] + g * groupSize != GameState.userSlot) {
                    GameState.userEliminated = true;
                } else {
                    userSeed = (order[0] + g * groupSize == GameState.userSlot ? 0 : groupCount) + g;
                    GameState.userEliminated = false;
                }
            }
            // qualifiedSlots holds the winners in its first groupCount entries and the runners-up
            // in the next groupCount.
            GameState.qualifiedSlots[g] = (byte) (order[0] + g * groupSize);
            GameState.qualifiedSlots[groupCount + g] = (byte) (order[1] + g * groupSize);
            // The runner-up's points and goal difference are kept for ranking across groups.
            points[g] = GameState.teamStats[g * groupSize + order[1]][1];
            goalDiff[g] = ScreenController.readShort(GameState.teamStats[g * groupSize + order[1]], 5);
            // When the group's sixth id is not -3, the runner-up loses 6 points if the last-placed
            // team has under 4 points, else 4, and it also loses 2 goal difference. 14 points
            // against a last team on 3 leaves 8.
            if (GameState.teamIds[g * groupSize + 5] != -3) {
                // order[5] is the last-placed member after the sort.
                if (GameState.teamStats[g * groupSize + order[5]][1] < 4)
                    points[g] -= 6;
                else
                    points[g] -= 4;
                goalDiff[g] -= 2;
            }
        }
        // 对各组第二名排序
        byte seeds[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        // Only runner-up positions groupCount to 2*groupCount-1 are sorted. points and goalDiff
        // are indexed m-groupCount and swap together with seeds and qualifiedSlots.
        for (int m = groupCount; m < groupCount * 2; m++) {
            for (int n = m + 1; n < groupCount * 2; n++) {
                if (points[m - groupCount] < points[n - groupCount] || points[m - groupCount] == points[n - groupCount] && goalDiff[m - groupCount] < goalDiff[n - groupCount]) {
                    int tmpPoints = points[m - groupCount];
                    points[m - groupCount] = points[n - groupCount];
                    points[n - groupCount] = tmpPoints;
                    byte tmpSeed = seeds[m];
                    seeds[m] = seeds[n];
                    seeds[n] = tmpSeed;
                    int tmpDiff = goalDiff[m - groupCount];
                    goalDiff[m - groupCount] = goalDiff[n - groupCount];
                    goalDiff[n - groupCount] = tmpDiff;
                    int tmpSlot = GameState.qualifiedSlots[m];
                    GameState.qualifiedSlots[m] = GameState.qualifiedSlots[n];
                    GameState.qualifiedSlots[n] = (byte) tmpSlot;
                }
            }
        }
        // The best runner-up's group number is its slot divided by groupSize; slot 14 with groups
        // of 6 flags group 2.
        GameState.groupLeaders[GameState.qualifiedSlots[groupCount] / groupSize] = true;
        for (int r = 0; r < GameState.bracket.length; r++)
            for (int c = 0; c < GameState.bracket[r].length; c++)
                GameState.bracket[r][c] = -1;

        // userSeed is replaced by the seeds entry at its index.
        if (userSeed != -1)
            userSeed = seeds[userSeed];
        GameState.userBracketPos = -1;
        // Runners-up from the second-best on each get a random free row in column
        // m/(groupCount+5). For 4 groups, m runs 5–7, all in column 0. userBracketPos stores row*2
        // + column.
        for (int m = groupCount + 1; m < groupCount * 2; m++) {
            int row;
            do {
                row = randomRange(0, 3);
            } while (GameState.bracket[row][m / (groupCount + 5)] != -1);
            GameState.bracket[row][m / (groupCount + 5)] = GameState.qualifiedSlots[m];
            if (GameState.qualifiedSlots[m] == GameState.userSlot)
                GameState.userBracketPos = row * 2 + m / (groupCount + 5);
        }

        // A userSeed above groupCount sets playoffFlag and keeps the bracket position just set.
        if (userSeed > groupCount) {
            GameState.playoffFlag = true;
            return;
        }
        GameState.userBracketPos = -1;
        for (int r = 0; r < GameState.bracket.length; r++) {
            // For each row a random side is picked, and the runner-up found on the other side has
            // its qualifiedSlots entry cleared to -1.
            int side = randomRange(0, 1);
            for (int m = groupCount + 1; m < groupCount * 2; m++) {
                if (GameState.bracket[r][1 - side] == GameState.qualifiedSlots[m]) {
                    GameState.qualifiedSlots[m] = -1;
                    break;
                }
            }
        }
    }

    // 计算一场比赛的比分并返回结果（1、2 或 3）
    static byte computeDirection(int i, int j) {
        // When the user plays, the real score from MatchState is stored: team i's goals go in
        // column 2 and team j's in column 3.
        if (i == GameState.userSlot || j == GameState.userSlot) {
            GameState.matchScores[GameState.matchIndex * 4] = (short) i;
            GameState.matchScores[GameState.matchIndex * 4 + 1] = (short) j;
            int l;
            if (i == GameState.userSlot) {
                GameState.matchScores[GameState.matchIndex * 4 + 2] = (short) MatchState.userSide.score;
                GameState.matchScores[GameState.matchIndex * 4 + 3] = (short) MatchState.rivalSide.score;
            } else {
                GameState.matchScores[GameState.matchIndex * 4 + 3] = (short) MatchState.userSide.score;
                GameState.matchScores[GameState.matchIndex * 4 + 2] = (short) MatchState.rivalSide.score;
            }
            if (!GameState.secondLeg) {
                // In a first leg the user's outcome is mirrored with 4 - x when the user is team
                // j, so 1 and 3 swap and 2 stays.
                return (byte) (l = i != GameState.userSlot
                        ? 4 - GameState.userOutcome
                        : GameState.userOutcome);
            }
            l = 0;
            if (GameState.userSlot == i) {
                // In a second leg, 3 means team i is through and 1 means team j is through, judged
                // by isFirstPlayerAhead from the user's side.
                if (DealEngine.isFirstPlayerAhead())
                    l = 3;
                else
                    l = 1;
            } else if (DealEngine.isFirstPlayerAhead())
                l = 1;
            else
                l = 3;
            return (byte) l;
        }
        GameState.matchScores[GameState.matchIndex * 4] = (short) i;
        GameState.matchScores[GameState.matchIndex * 4 + 1] = (short) j;
        int ai[];
        (ai = new int[2])[0] = GameState.teamStats[i][0];
        ai[1] = GameState.teamStats[j][0];
        int i1 = (ai[0] + ai[1]) / 2;
        int i2 = ai[0] >= ai[1] ? 0 : 1;
        int j2;
        // The stronger side's base goals are its lead over the mean divided by 3, at least 1. 60
        // against 40 gives 10/3 = 3, then adds randomRange(-2, 2) with a floor of 0; the weaker
        // side gets randomRange(0, 2).
        if ((j2 = (ai[i2] - i1) / 3) == 0)
            j2 = 1;
        int i3 = j2 + randomRange(-2, 2);
        if (i3 < 0)
            i3 = 0;
        int k2 = randomRange(0, 2);
        // The stronger side's goals go to column 2 when team i is stronger, else to column 3.
        GameState.matchScores[GameState.matchIndex * 4 + 2] = (short) (i2 == 0 ? i3 : k2);
        GameState.matchScores[GameState.matchIndex * 4 + 3] = (short) (i2 == 0 ? k2 : i3);
        if (GameState.secondLeg) {
            int l2 = 0;
            int j3 = 0;
            // 与首回合净胜球相同时给一方加一球
            if (GameState.matchScores[GameState.matchIndex * 4 + 3] - GameState.matchScores[GameState.matchIndex * 4 + 2] == GameState.firstLegScores[GameState.matchIndex * 4 + 3] - GameState.firstLegScores[GameState.matchIndex * 4 + 2])
                GameState.matchScores[GameState.matchIndex * 4 + 2 + randomRange(0, 1)]++;
            // The aggregate pairs first-leg column 2 with this match's column 3, and first-leg
            // column 3 with column 2. A tie on aggregate is settled by comparing the column 3
            // minus column 2 difference of this match with that of the first leg.
            int i4 = GameState.firstLegScores[GameState.matchIndex * 4 + 2] + GameState.matchScores[GameState.matchIndex * 4 + 3];
            int l4 = GameState.firstLegScores[GameState.matchIndex * 4 + 3] + GameState.matchScores[GameState.matchIndex * 4 + 2];
            int j5 = GameState.matchScores[GameState.matchIndex * 4 + 3] - GameState.matchScores[GameState.matchIndex * 4 + 2];
            int k5 = GameState.firstLegScores[GameState.matchIndex * 4 + 3] - GameState.firstLegScores[GameState.matchIndex * 4 + 2];
            if (i4 > l4 || i4 == l4 && j5 > k5)
                return 3;
            else
                return 1;
        }
        // 3 means team i won, 1 means team j won and 2 means a draw. For example, a stronger team
        // j scoring more returns 1.
        if (i3 > k2)
            return (byte) (i2 == 0 ? 3 : 1);
        if (i3 == k2)
            return 2;
        else
            return (byte) (i2 == 0 ? 1 : 3);
    }


/**
 * Renders a paged results screen of paired entries, and tests whether the selected slot ranks in
 * the first two places of its page. Both methods read only shared static state in GameState. The
 * slot count per page comes from the sizeTable pair at sizeIndex, and selected, pageOffset,
 * menuPage, itemCount and the dual flags choose what is drawn. cardData is read as four-byte
 * records (left id, right id, left score, right score), while isInTopTwo ranks cardRows rows by
 * their byte at index 1 and the short at offset 5. drawMenuPage picks one of three layouts: a
 * staged bracket view once itemCount passes the regular entry count, a two-half table for up to
 * six entries, or a five-row table that in ready dual mode shows the two pairings of the current
 * slot from slotData.
 */


    // Determines if the player's current slot is in the top 2 of its group
    static final boolean isInTopTwo()
    {
        int numSlots;
        // The slot count is the integer quotient of the sizeTable pair at sizeIndex; for example
        // 16 and 4 give 4 slots, and a zero second value would throw ArithmeticException.
        byte[] bArray1 = new byte[numSlots = GameState.sizeTable[2 * GameState.sizeIndex] / GameState.sizeTable[2 * GameState.sizeIndex + 1]];
        short[] sArray = new short[numSlots];
        // Integer division finds the page that holds the selected slot, and the ranking covers
        // only that page; with 4 slots, a selection of 6 is on page 1, which covers rows 4 to 7.
        int page = GameState.userSlot / numSlots;
        for (int i = 0; i < numSlots; i++)
        {
            // The primary key is the signed byte at index 1 of each row, so stored values above
            // 127 compare as negative and rank below small ones.
            bArray1[i] = GameState.cardRows[page * numSlots + i][1];
            // The secondary key breaks ties only; it is the short read at byte offset 5 of the
            // same row.
            sArray[i] = ScreenController.readShort(GameState.cardRows[page * numSlots + i], 5);
        }
        byte[] bArray2 = new byte[numSlots];
        for (int i = 0; i < numSlots; i++)
        {
            // Each position starts with its own page-relative index, so after sorting bArray2
            // tells which slot ended up in each place.
            bArray2[i] = (byte)i;
        }
        // Sort descending by the byte value, then by the short value
        for (int i = 0; i < numSlots; i++)
        {
            // Every pair i<j is compared and swapped in place, so after the pass for i the best
            // remaining slot sits at i; all three arrays are always swapped together to keep keys
            // and indices aligned.
            for (int j = i + 1; j < numSlots; j++)
            {
                boolean shouldSwap = false;
                if (bArray1[i] < bArray1[j])
                {
                    shouldSwap = true;
                }
                else if (bArray1[i] == bArray1[j] && sArray[i] < sArray[j])
                {
                    shouldSwap = true;
                }
                // Equal keys never swap, so slots that tie on both values keep an order that
                // depends on earlier swaps; this is why the tie rule below exists.
                if (shouldSwap)
                {
                    byte bVal = bArray1[i];
                    bArray1[i] = bArray1[j];
                    bArray1[j] = bVal;
                    bVal = bArray2[i];
                    bArray2[i] = bArray2[j];
                    bArray2[j] = bVal;
                    short sVal = sArray[i];
                    sArray[i] = sArray[j];
                    sArray[j] = sVal;
                }
            }
        }
        // A selected slot tied with the second place is moved up to it
        for (int i = 2; i < numSlots; i++)
        {
            // Only the index array is swapped because both keys are equal here; for example, if
            // slots 1 and 3 tie for second with byte 2 and short 40 and slot 3 is selected, slot 3
            // takes position 1.
            if (bArray2[i] + page * numSlots == GameState.userSlot && bArray1[i] == bArray1[1] && sArray[i] == sArray[1])
            {
                byte bVal = bArray2[i];
                bArray2[i] = bArray2[1];
                bArray2[1] = bVal;
            }
        }
        // The selected slot counts when its index plus the page start is in position 0 or 1; this
        // read of position 1 requires at least two slots per page.
        if (bArray2[0] + page * numSlots != GameState.userSlot && bArray2[1] + page * numSlots != GameState.userSlot)
        {
            return false;
        }
        return true;
    } // end isInTopTwo()


    // Draws the current page of paired entries with their scores
    static final void drawMenuPage()
    {
        // The current view is closed first, then the clip is reset to the full 320 by 240 screen
        // so the background repaints the whole area before any entries are drawn.
        GameLogic.closeView(true, false);

        // Draw background
        GameState.gfx.setClip(0, 0, 320, 240);
        GameLogic.drawBackground();

        // This counts two entries for each slot beyond the first: with 4 slots per page it is (4 -
        // 1) * 2 = 6, and the same value later decides whether the two-half table is used.
        int entriesPerPage = (GameState.sizeTable[GameState.sizeIndex * 2] / GameState.sizeTable[GameState.sizeIndex * 2 + 1] - 1) * 2;
        // The bracket view applies once itemCount exceeds the regular entry count, unless dual
        // mode is both on and ready; that case falls through to the final branch.
        if (GameState.itemCount >= entriesPerPage + 1
                && (!GameState.dualMode || !GameState.dualReady))
        {
            // This is the byte offset where the bracket records start in cardData: regular entries
            // take four bytes each, so with 6 entries the bracket data begins at byte 24.
            int entriesPerPage2 = 4 * (GameState.sizeTable[GameState.sizeIndex * 2] / GameState.sizeTable[GameState.sizeIndex * 2 + 1] - 1) * 2;

            // menuPage selects a stage: stages 0 to 2 hold 16 records each, then stages 3, 4 and 5
            // hold 4, 2 and 1, which is why their bases are 192, 208 and 216 bytes past the
            // bracket start.
            switch (GameState.menuPage)
            {
                case 0:
                case 1:
                case 2:
                    GameState.setDrawColor(0x2f, 0x0f, 0xff, 200);
                    GameState.display.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 35, 142, 7, 1);
                    GameState.drawHeader(160, 132, 74, 0);
                    // The title label index follows the stage, running from 274 for stage 0 to 279
                    // for stage 5.
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 35, 1, 2, 0);
                    // Three groups are drawn per screen, each a grey bar followed by two records
                    // on the next two 17-pixel rows, so group i starts at y 60 + 51 * i.
                    for (int i = 0; i < 3; i++)
                    {
                        GameState.gfx.setColor(0x787878);
                        GameState.gfx.fillRect(57, 60 + (i * 3 * 17), 235, 11);
                        // The group letter is 'A' plus pageOffset plus i, so pageOffset scrolls
                        // the visible groups within a stage.
                        GameState.drawText(GameState.gfx, ((char)(65 + GameState.pageOffset + i)) + "", 160, 60 + (i * 3 * 17) + 1, 2, 2, 0);
                        // Group g = pageOffset + i uses records menuPage * 16 + 2g and 2g + 1; for
                        // stage 1, group 2 this gives records 20 and 21, at bytes entriesPerPage2
                        // + 80 and + 84.
                        byte pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 0];
                        // The selected player's sprite blinks: it is drawn only when tick mod 10
                        // is below 5, so five frames on and five off, while other sprites are
                        // always drawn and the name is drawn either way.
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 75, 60 + (17 * ((i * 3) + 1)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 101, 60 + (17 * ((i * 3) + 1)) + 4, 2, 1, 0);
                        pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 1];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 60 + (17 * ((i * 3) + 1)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 60 + (17 * ((i * 3) + 1)) + 4, 2, 4, 0);
                        pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 0];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 75, 60 + (17 * ((i * 3) + 2)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 101, 60 + (17 * ((i * 3) + 2)) + 4, 2, 1, 0);
                        pid = GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 1];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 60 + (17 * ((i * 3) + 2)));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 60 + (17 * ((i * 3) + 2)) + 4, 2, 4, 0);
                        // Scores appear only for stages already reached, since itemCount -
                        // entriesPerPage - 1 counts them; with entriesPerPage 6 and itemCount 9,
                        // stages 0 and 1 show scores and stage 2 shows label 974.
                        if (GameState.menuPage < GameState.itemCount - entriesPerPage - 1)
                        {
                            // Scores are the third and fourth bytes of each record, printed as
                            // left : right beneath the pair's names.
                            GameState.drawText(GameState.gfx, (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 2]) + " : " + (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i)) * 4 + 3]) + "", 160, 70 + (17 * ((i * 3) + 1)) + 4, 2, 2, 0);
                            GameState.drawText(GameState.gfx, (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 2]) + " : " + (GameState.cardData[entriesPerPage2 + (GameState.menuPage * 16 + 2 * (GameState.pageOffset + i) + 1) * 4 + 3]) + "", 160, 70 + (17 * ((i * 3) + 2)) + 4, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, 60 + (17 * ((i * 3) + 1)) + 4, 2, 2, 0);
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, 60 + (17 * ((i * 3) + 2)) + 4, 2, 2, 0);
                        }
                    }
                    break;
                case 3:
                {
                    // Stage 3 starts after the 48 records of stages 0 to 2, which is 192 bytes.
                    int base = entriesPerPage2 + 192;
                    GameState.setDrawColor(0x2f, 35, 0xff, 122);
                    GameState.display.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 40, 142, 7, 1);
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 40, 1, 2, 0);
                    for (int i = 0; i < 4; i++)
                    {
                        byte pid = GameState.cardData[base + i * 4];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (17 * i) + 4, 2, 1, 0);
                        pid = GameState.cardData[base + i * 4 + 1];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (17 * i) + 4, 2, 4, 0);
                        // Stage 3 still lacks scores exactly when itemCount is entriesPerPage + 4;
                        // stages 4 and 5 use + 5 and + 6, one step per stage.
                        if (GameState.itemCount == entriesPerPage + 4)
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (17 * i)) + 4, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, (GameState.cardData[base + i * 4 + 2]) + " : " + (GameState.cardData[base + i * 4 + 3]) + "", 160, 70 + (17 * i) + 4, 2, 2, 0);
                        }
                    }
                    break;
                }
                case 4:
                {
                    // The two records of stage 4 follow the four of stage 3, 16 bytes later.
                    int base = entriesPerPage2 + 208;
                    GameState.setDrawColor(0x2f, 35, 0xff, 86);
                    GameState.display.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 40, 142, 7, 1);
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 40, 1, 2, 0);
                    for (int i = 0; i < 2; i++)
                    {
                        byte pid = GameState.cardData[base + i * 4];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (17 * i) + 4, 2, 1, 0);
                        pid = GameState.cardData[base + i * 4 + 1];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (17 * i));
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (17 * i) + 4, 2, 4, 0);
                        if (GameState.itemCount == entriesPerPage + 5)
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (17 * i)) + 4, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, (GameState.cardData[base + i * 4 + 2]) + " : " + (GameState.cardData[base + i * 4 + 3]) + "", 160, 70 + (17 * i) + 4, 2, 2, 0);
                        }
                    }
                    break;
                }
                case 5:
                {
                    // The single final record follows the two of stage 4, 8 bytes later; the loop
                    // runs once and uses fixed rows.
                    int base = entriesPerPage2 + 216;
                    GameState.setDrawColor(0x2f, 35, 0xff, 60);
                    GameState.display.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
                    DealEngine.drawPanel(160, 40, 142, 7, 1);
                    GameState.drawText(GameState.gfx, GameState.label(274 + GameState.menuPage), 160, 40, 1, 2, 0);
                    for (int i = 0; i < 1; i++)
                    {
                        byte pid = GameState.cardData[base + 0];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70);
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 74, 2, 1, 0);
                        pid = GameState.cardData[base + 0 + 1];
                        if (GameState.playerIds[GameState.userSlot] != pid || GameState.tick % 10 < 5)
                        {
                            DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70);
                        }
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 74, 2, 4, 0);
                        if (GameState.itemCount == entriesPerPage + 6)
                        {
                            GameState.drawText(GameState.gfx, GameState.label(974), 160, 74, 2, 2, 0);
                        }
                        else
                        {
                            GameState.drawText(GameState.gfx, (GameState.cardData[base + 0 + 2]) + " : " + (GameState.cardData[base + 0 + 3]) + "", 160, 74, 2, 2, 0);
                        }
                    }
                    break;
                }
                // Any other stage draws nothing beyond the background.
                default:
                    break;
            }
        }
        else if (entriesPerPage <= 6)
        {
            // Two halves separated by a line
            GameState.setDrawColor(0x21, 35, 0xff, 0xcd);
            GameState.display.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
            GameState.drawText(GameState.gfx, GameState.label(268), 160, 40, 1, 2, 0);
            // Records are addressed with a stride of five per pageOffset, so page 1 starts at
            // record 5 even though only entriesPerPage records are drawn; rows are 25 pixels
            // apart, starting at y 70.
            for (int i = 0; i < entriesPerPage / 2; i++)
            {
                byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5)];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i));
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 4, 2, 1, 0);
                pid = GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i));
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 4, 2, 4, 0);
                if (i + GameState.pageOffset * 5 < GameState.itemCount)
                {
                    GameState.drawText(GameState.gfx, (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 2]) + " : " + (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 3]) + "", 160, (70 + (25 * i)) + 4, 2, 2, 0);
                }
                else
                {
                    // An unplayed record shows label 974; the last argument is 4 instead of 0 only
                    // for the record at index itemCount, the first one without a result.
                    GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i)) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                }
            }
            GameState.gfx.setColor(0x787878);
            // The divider at y 143 separates the halves, and the second half is pushed down 10
            // pixels; with 6 entries the rows fall at 70, 95, 120 and then 155, 180, 205.
            GameState.gfx.drawLine(43, 143, 278, 143);
            for (int i = entriesPerPage / 2; i < entriesPerPage; i++)
            {
                byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5)];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i) + 10);
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 10 + 4, 2, 1, 0);
                pid = GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1];
                DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i) + 10);
                GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 10 + 4, 2, 4, 0);
                if (i + GameState.pageOffset * 5 < GameState.itemCount)
                {
                    GameState.drawText(GameState.gfx, (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 2]) + " : " + (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 3]) + "", 160, (70 + (25 * i) + 10) + 4, 2, 2, 0);
                }
                else
                {
                    GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i) + 10) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                }
            }
        }
        else
        {
            GameState.setDrawColor(0x21, 35, 0xff, 165);
            GameState.display.overlay.draw(GameState.gfx, 64, 0, 0, 35, 0, 0);
            // Ready dual mode gets label 269 as its title, and every other case gets 268.
            int label = (GameState.dualMode && GameState.dualReady)
                    ? 269
                    : 268;
            GameState.drawText(GameState.gfx, GameState.label(label), 160, 40, 1, 2, 0);
            // The panel size is the measureString result for the title plus 10, halved by the
            // shift with 2 added; a measured value of 100 gives 110 and then 57.
            int health = measureString(GameState.label(label), 1) + 10;
            if (!GameState.dualMode || !GameState.dualReady)
            {
                DealEngine.drawPanel(160, 40, (health >> 1) + 2, 7, 1);
                // Five records are drawn per page, starting at record pageOffset * 5.
                for (int i = 0; i < 5; i++)
                {
                    // -3 marks an empty side of the pair
                    if (GameState.cardData[4 * (i + GameState.pageOffset * 5)] != (byte)-3)
                    {
                        byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5)];
                        DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i));
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 4, 2, 1, 0);
                    }
                    if (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1] != (byte)-3)
                    {
                        byte pid = GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1];
                        DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i));
                        GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 4, 2, 4, 0);
                    }
                    // When either side is empty, label 975 replaces the score and sits on the
                    // empty side, at x 76 or 250; a full row shows its score only if its index is
                    // below itemCount, and otherwise shows label 974.
                    if (GameState.cardData[4 * (i + GameState.pageOffset * 5)] == (byte)-3 || GameState.cardData[4 * (i + GameState.pageOffset * 5) + 1] == (byte)-3)
                    {
                        GameState.drawText(GameState.gfx, GameState.label(975), GameState.cardData[4 * (i + GameState.pageOffset * 5)] == (byte)-3 ? 76 : 250, 70 + (25 * i) + 4, 2, 2, 0);
                    }
                    else if (i + GameState.pageOffset * 5 < GameState.itemCount)
                    {
                        GameState.drawText(GameState.gfx, (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 2]) + " : " + (GameState.cardData[4 * (i + GameState.pageOffset * 5) + 3]) + "", 160, (70 + (25 * i)) + 4, 2, 2, 0);
                    }
                    else
                    {
                        GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i)) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                    }
                }
            }
            else
            {
                // Ready dual mode shows two rows for the current slot pair; slotIndex / 2 picks a
                // group of four values, so slotIndex 4 and 5 both use the group at offset 8.
                for (int i = 0; i < 2; i++)
                {
                    // The slotData values index playerIds; the first row puts value 0 on the left
                    // and value 1 on the right, and the second row swaps them through 1 - i.
                    short pid = GameState.playerIds[GameState.slotData[(GameState.slotIndex / 2) * 4 + i]];
                    DealEngine.drawSpriteClipped(GameState.gfx, pid, 50, 70 + (25 * i));
                    GameState.drawText(GameState.gfx, GameState.names[pid] + "", 76, 70 + (25 * i) + 4, 2, 1, 0);
                    pid = GameState.playerIds[GameState.slotData[(GameState.slotIndex / 2) * 4 + (1 - i)]];
                    DealEngine.drawSpriteClipped(GameState.gfx, pid, 250, 70 + (25 * i));
                    GameState.drawText(GameState.gfx, GameState.names[pid] + "", 248, 70 + (25 * i) + 4, 2, 4, 0);
                    // Row i reads its scores 2 and 3 past the group start plus 16 per row; a left
                    // score of -1 means no result yet, so label 974 is shown instead.
                    if (GameState.slotData[(GameState.slotIndex / 2) * 4 + 2 + i * 4 * 4] == -1)
                    {
                        GameState.drawText(GameState.gfx, GameState.label(974), 160, (70 + (25 * i)) + 4, 2, 2, i + GameState.pageOffset * 5 == GameState.itemCount ? 4 : 0);
                    }
                    else
                    {
                        GameState.drawText(GameState.gfx, (GameState.slotData[(GameState.slotIndex / 2) * 4 + 2 + i * 4 * 4]) + " : " + (GameState.slotData[(GameState.slotIndex / 2) * 4 + 3 + i * 4 * 4]) + "", 160, (70 + (25 * i)) + 4, 2, 2, 0);
                    }
                }
            }
        }
    } // end drawMenuPage()


/**
 * Draws screen 103 in one of three layouts and then passes the frame's input on. The layouts are a
 * paged list of entries when listMode is set, a compact item grid with a single preview panel, and
 * a full layout with one or two player panels above the item grid. The static parts (boxes,
 * panels, grid icons, soft-key art) are painted only while Game.needsRedraw is set, and that flag
 * is cleared at the end of the screen. The parts that change every frame, the blinking active
 * entry and the animated grid cursor, are drawn on every call. All state is read from and written
 * to static fields of Game, so each branch depends on flags set elsewhere.
 */
    /**
     * Renders one frame of screen 103 and handles its input; every other screenId, together with
     * param, goes to renderScreen, and param has no other use here.
     */
    static void drawMenuScreen(int screenId, int param) {
        switch(screenId) {
        case 103:
            // Both are reset on every frame so that a soft-key label or action from an earlier
            // frame does not carry over; a softKeyTextId of -1 means the footer builders below add
            // no soft-key text.
            Game.pendingAction = -1;
            Game.softKeyTextId = -1;
            // footerSuffix is never assigned again in this method, so it adds nothing to the
            // footer variants that append or prepend it.
            String footerSuffix = "";
            if(Game.needsRedraw) {
                Hud.closeView(true, false);
                // winMask is rebuilt from zero on each full redraw, so bits from an earlier
                // comparison cannot survive.
                Game.winMask = 0;
                if(!Game.clipLocked) {
                    Game.graphics.setClip(0, 0, 320, 240);
                }

                // bit n is set when the first player leads the second in category n
                if(Game.currentPlayer > 0 && Game.gameMode == 0) {
                    // Categories are compared through scoreOrder, so a bit's position follows
                    // display order rather than the raw score index; for example, if scoreOrder[2]
                    // is 4 and player 0 has more in score 4, bit 2 is added (winMask += 4). Each
                    // bit is added at most once per rebuild, so += acts like OR here.
                    for(int category = 0; category < 6; ++category) {
                        if(Game.playerScores[0][Game.scoreOrder[category]] > Game.playerScores[1][Game.scoreOrder[category]]) {
                            Game.winMask += 1 << category;
                        }
                    }
                }

                // beginFrame runs only after the clip and winMask have been set for this redraw.
                Hud.beginFrame();
            } else if(Game.listMode) {
                // Outside a full redraw, list mode narrows the clip to the list area, from (7,50)
                // to (310,137), so only the rows are repainted each frame.
                Game.graphics.setClip(7, 50, 303, 87);
                Hud.beginFrame();
            }

            if(Game.listMode) {
                // Page 7 in game mode 4 uses a fixed layout with two visible rows and eight
                // entries per page.
                if(Game.pageIndex == 7 && Game.gameMode == 4) {
                    Game.fillBackground(24, 69, 272, 87);
                    GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 100, 0, 25, 50, 0, 0);
                    Game.drawString(Game.graphics, Game.getText(976), 160, 45, 2, 2, 0);
                    Icons.drawPanel(160, 46, 142, 1, 0);
                    Game.drawString(Game.graphics, Game.getText(604), 127, 44, 2, 2, 5);
                    Game.drawString(Game.graphics, Game.getText(1000), 227, 44, 2, 2, 5);

                    for(int row = Game.scrollOffset; row < 2 + Game.scrollOffset; ++row) {
                        int entry;
                        // The entry index is row % 8 + 8 * pageIndex; with pageIndex 7 and row 1
                        // this gives 57. A row is highlighted when its slot in the page matches
                        // cursorRow, or when it is the selected entry while hasSelection holds,
                        // and the cursor colour wins if both are true.
                        if((entry = row % 8 + 8 * Game.pageIndex) % 8 == Game.cursorRow || entry == Game.selectedEntry && Game.hasSelection) {
                            Game.graphics.setColor(entry % 8 == Game.cursorRow?16757760:6362082);
                            Game.graphics.fillRect(36, 86 + (row - Game.scrollOffset) * 21, 245, 20);
                        }

                        // The active entry's icon blinks: it is drawn while frameCounter % 10 is 0
                        // to 4 and hidden for 5 to 9, so it is visible half the time. All other
                        // entries are always drawn.
                        if(entry != Game.activeEntry || Game.frameCounter % 10 < 5) {
                            if(Game.entryIcons[entry] != -1) {
                                Icons.drawSprite(Game.graphics, Game.entryIcons[entry], 36, 59 + (row - Game.scrollOffset) * 21);
                            } else {
                                Game.graphics.setClip(0, 0, 320, 240);
                                Game.graphics.setColor(8947848);
                                Game.graphics.fillRect(36, 59 + (row - Game.scrollOffset) * 21, 21, 14);
                            }

                            DealEngine.drawSelectionBox(Game.graphics, 36, 59 + (row - Game.scrollOffset) * 21);
                        }

                        // Empty slots show text 1027 in place of a name.
                        Game.drawString(Game.graphics, "" + (Game.entryIcons[entry] != -1?Game.entryNames[entry]:Game.getText(1027)), 127, 68 + (row - Game.scrollOffset) * 21, 2, 2, 0);
                        // The second column shows text 1002 for the active entry and 1003 for all
                        // others.
                        Game.drawString(Game.graphics, "" + (entry == Game.activeEntry?Game.getText(1002):Game.getText(1003)), 227, 68 + (row - Game.scrollOffset) * 21, 2, 2, 0);
                    }
                } else {
                    Game.graphics.setColor(16777215);
                    Game.graphics.fillRect(5, 50, 310, 165);
                    Game.drawBox(5, 33, 310, 22, 7637907, true, 7637907);
                    // menuType 5 has no page heading. Otherwise the heading is text 65 when
                    // menuType is 4 (the only value that passes both tests) or 565, followed by a
                    // page letter: (char)(65 + pageIndex) gives 'A' for page 0 and 'B' for page 1.
                    if(Game.menuType != 5) {
                        Game.drawString(Game.graphics, "" + Game.getText(Game.menuType > 3 && Game.menuType < 6?65:565) + " " + (char)(65 + Game.pageIndex), 31, 44, 2, 17, 9);
                    }

                    // Every list of this kind sets soft-key text 742, which the footer later picks
                    // up.
                    Game.softKeyTextId = 742;
                    Game.drawString(Game.graphics, Game.getText(604), 127, 44, 2, 18, 9);
                    Game.drawString(Game.graphics, Game.getText(1000), 227, 44, 2, 18, 9);
                    int pageSize;
                    // pageSize is used as a modulus below, so it must be positive; for menuType 4
                    // that means entryCount must be at least 2, because it is halved.
                    if(Game.menuType <= 3) {
                        pageSize = 4;
                    } else if(Game.menuType < 5) {
                        pageSize = Game.entryCount >> 1;
                    } else if(Game.menuType == 5) {
                        pageSize = Game.pageSizes[Game.pageSizeIndex];
                    } else {
                        pageSize = 8;
                    }

                    int counter = 0;
                    int visibleRows;
                    // visibleRows does not depend on pageSize, so rows can wrap within a page.
                    // With pageSize 8, pageIndex 1 and scrollOffset 2, rows 2 to 8 map to entries
                    // 10 to 15 and then back to entry 8.
                    if(Game.menuType <= 3) {
                        visibleRows = 4;
                    } else {
                        visibleRows = 7;
                    }

                    for(int row = Game.scrollOffset; row < visibleRows + Game.scrollOffset; ++row) {
                        // The row box is drawn first so that the highlight, icon and text are
                        // painted over it.
                        Game.drawBox(26, 56 + (row - Game.scrollOffset) * 21, 261, 20, 16777215, true, 13684944);
                        int entry;
                        // The selection highlight for menuType 2 appears only once entriesReady is
                        // set. The cursor row gets three nested outlines, each 1 px further in,
                        // while a selected row that is not the cursor gets a solid fill.
                        if((entry = row % pageSize + pageSize * Game.pageIndex) % pageSize == Game.cursorRow || entry == Game.selectedEntry && Game.hasSelection && (Game.menuType != 2 || Game.entriesReady)) {
                            if(entry % pageSize == Game.cursorRow) {
                                Game.graphics.setColor(2003762994);
                                Game.graphics.drawRect(26, 56 + (row - Game.scrollOffset) * 21, 261, 20);
                                Game.graphics.drawRect(27, 56 + (row - Game.scrollOffset) * 21 + 1, 259, 18);
                                Game.graphics.drawRect(28, 56 + (row - Game.scrollOffset) * 21 + 2, 257, 16);
                            } else {
                                Game.graphics.setColor(16767876);
                                Game.graphics.fillRect(26, 56 + (row - Game.scrollOffset) * 21, 261, 20);
                            }
                        }

                        // Uses the same half-on, half-off blink as the two-row layout above.
                        if(entry != Game.activeEntry || Game.frameCounter % 10 < 5) {
                            if(Game.entryIcons[entry] != -1) {
                                Icons.drawSprite(Game.graphics, Game.entryIcons[entry], 36, 59 + (row - Game.scrollOffset) * 21);
                            } else {
                                Game.graphics.setClip(0, 0, 320, 240);
                                Game.graphics.setColor(8947848);
                                Game.graphics.fillRect(36, 59 + (row - Game.scrollOffset) * 21, 21, 14);
                            }

                            DealEngine.drawSelectionBox(Game.graphics, 36, 59 + (row - Game.scrollOffset) * 21);
                        }

                        // Icon 292 takes its label from getItemName rather than entryNames, and
                        // empty slots fall back to text 1027.
                        Game.drawString(Game.graphics, "" + (Game.entryIcons[entry] != -1?(Game.entryIcons[entry] == 292?Game.getItemName(Game.entryIcons[entry]):Game.entryNames[entry]):Game.getText(1027)), 127, 68 + (row - Game.scrollOffset) * 21, 2, 18, 0);
                        Game.drawString(Game.graphics, "" + (entry == Game.activeEntry?Game.getText(1002):Game.getText(1003)), 227, 68 + (row - Game.scrollOffset) * 21, 2, 18, 0);
                    }

                    // The vertical arrows are shown whenever the page size is not 4. For menuType
                    // 5 the size comes from pageSizes[pageSizeIndex].
                    if(pageSize != 4 || Game.pageSizes[Game.pageSizeIndex] != 4 && Game.menuType == 5) {
                        Game.drawArrows(298, 130, 53, 0);
                    }

                    // Page arrows are shown for every menuType except 5, which also has no page
                    // heading.
                    if(Game.menuType != 5) {
                        Game.drawArrows(160, 38, 137, 7);
                    }
                }
            } else if(Game.isCompactLayout()) {
                // While overlayActive is set, the compact layout draws nothing at all, not even
                // the cursor.
                if(!Game.overlayActive) {
                    Game.graphics.setClip(0, 0, 320, 240);
                    // The grid holds 8 cells per page, so gridCursor >> 3 is the page and
                    // gridCursor % 8 the column. For example, gridCursor 19 gives page 2 and
                    // column 3.
                    int page = Game.gridCursor >> 3;
                    if(Game.needsRedraw) {
                        Game.graphics.setColor(16777215);
                        Game.graphics.fillRect(5, 30, 310, 75);
                        Game.graphics.fillRect(5, 107, 310, 108);
                        // gridCursor 112 is the extra slot when extraSlotEnabled is set and
                        // extraSlotMode is 0. That slot replaces the preview with sprite 293 and
                        // text 125, and the same test picks the header and grid contents further
                        // down.
                        if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                            Icons.drawSprite(Game.graphics, 293, 150, 35);
                            Game.drawIconBorder(Game.graphics, 150, 35, 7895160);
                            Game.drawString(Game.graphics, Game.getText(125), 161, 55, 2, 2, 0);
                        } else {
                            if(Game.previewEnabled) {
                                Icons.drawSprite(Game.graphics, Game.playerItems[0] == Game.itemGrid[Game.gridRow][Game.gridCursor]?Game.playerItems[0]:(int) Game.itemGrid[Game.gridRow][Game.gridCursor], 120, 35);
                            } else {
                                Icons.drawSprite(Game.graphics, Game.playerItems[0], 120, 35);
                            }

                            // Flagged items get an extra marker frame (113) next to the preview
                            // icon.
                            if(Dialogs.isFlagSet(Game.playerItems[0])) {
                                GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 113, 0, 158, 34, 0, 0);
                            }

                            Game.drawIconBorder(Game.graphics, 120, 35, 7895160);
                            int tierWeight;
                            if(Game.previewEnabled && Game.playerItems[0] != Game.itemGrid[Game.gridRow][Game.gridCursor]) {
                                tierWeight = getTierWeight(1);
                            } else {
                                tierWeight = getTierWeight(0);
                            }

                            Object pending = null;
                            String itemName;
                            // The name is taken from altItemGrid only in alt grid mode with
                            // menuType 0; every other case reads itemGrid.
                            if(Game.altGridMode && Game.menuType == 0) {
                                itemName = Game.getItemName(Game.altItemGrid[Game.gridRow][Game.gridCursor]);
                            } else {
                                itemName = Game.getItemName(Game.itemGrid[Game.gridRow][Game.gridCursor]);
                            }

                            Hud.drawRating(132, 60, tierWeight, 5);
                            Game.graphics.setClip(0, 0, 320, 240);
                            Game.drawString(Game.graphics, itemName, 160, 35, 1, 1, 1);
                            if(Game.previewEnabled) {
                                Game.drawPlayerBadge(159, 89, 80, 30, Game.playerItems[0] == Game.itemGrid[Game.gridRow][Game.gridCursor]?0:1, false);
                            } else {
                                Game.drawPlayerBadge(159, 89, 80, 30, 0, false);
                            }
                        }
                    }

                    Object pending = null;
                    int counter = 0;
                    if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                        Game.drawString(Game.graphics, Game.getText(125), 160, 124, 2, 2, 5);
                    } else if(Game.altGridMode) {
                        // The alt grid header is a strip of six column captions, texts 1916 to
                        // 1921, placed 50 px apart starting at x 33.
                        Game.drawString(Game.graphics, Game.getText(565), 160, 109, 2, 2, 5);
                        Game.drawBox(5, 120, 310, 16, 7637907, true, 7637907);

                        for(int column = 0; column < 6; ++column) {
                            Game.drawString(Game.graphics, Game.getText(1916 + column), 33 + column * 50, 124, 2, 2, 9);
                        }
                    } else if(Game.showLockedLabel && page > 15 && (Game.menuType != 2 || Game.entriesReady)) {
                        Game.drawString(Game.graphics, Game.itemNames[292], 160, 119, 2, 2, 5);
                    } else {
                        // The page caption is text 980 + page; pages above 15 fall back to text
                        // 980.
                        Game.drawString(Game.graphics, Game.getText(980 + (page > 15?0:page)), 160, 119, 1, 2, 0);
                    }

                    // The panel is drawn only when the span from gridStart to gridEnd exceeds 7.
                    if(Game.gridEnd - Game.gridStart > 7) {
                        Icons.drawPanel(160, 124, 126, 11, 1);
                    }

                    if(Game.needsRedraw) {
                        if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                            Icons.drawSprite(Game.graphics, 293, 23, 139);
                            Game.drawIconBorder(Game.graphics, 23, 139, 7895160);
                        } else {
                            // gridColumns is stored in Game, not kept local. The alt grid has 6
                            // columns 50 px apart and the normal grid has 8 columns 36 px apart.
                            if(Game.altGridMode) {
                                Game.gridColumns = 6;
                            } else {
                                Game.gridColumns = 8;
                            }

                            // Four grid lines, 17 px apart. The cell index is page * gridColumns +
                            // column, so page 2, column 3 in the normal grid is index 19, matching
                            // gridCursor 19. An itemId of -1 leaves the cell blank.
                            for(int gridLine = 0; gridLine < 4; ++gridLine) {
                                for(int column = 0; column < Game.gridColumns; ++column) {
                                    short itemId;
                                    if(Game.altGridMode) {
                                        itemId = Game.altItemGrid[gridLine][page * Game.gridColumns + column];
                                    } else {
                                        itemId = Game.itemGrid[gridLine][page * Game.gridColumns + column];
                                    }

                                    if(itemId != -1) {
                                        if(Game.altGridMode) {
                                            Icons.drawSprite(Game.graphics, itemId, 23 + column * 50, 139 + gridLine * 17);
                                        } else {
                                            Icons.drawSprite(Game.graphics, itemId, 23 + column * 36, 139 + gridLine * 17);
                                        }

                                        if(Dialogs.isFlagSet(itemId)) {
                                            GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 113, 0, 23 + column * (Game.altGridMode ? 50 : 36) + 8, 139 + gridLine * 17 - 1, 0, 0);
                                        }

                                        if(Game.altGridMode) {
                                            Game.drawIconBorder(Game.graphics, 23 + column * 50, 139 + gridLine * 17, 7895160);
                                        } else {
                                            Game.drawIconBorder(Game.graphics, 23 + column * 36, 139 + gridLine * 17, 7895160);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The cursor animation steps through sprite 37's frames as frameCounter %
                    // frameCount.
                    int frameCount = GameState.Sprites.SpriteSheet.getFrameCount(37);
                    if(Game.altGridMode) {
                        Game.gridColumnWidth = 50;
                    } else {
                        Game.gridColumnWidth = 36;
                    }

                    // The cursor is drawn only for currentPlayer 0 or 1, and it is hidden whenever
                    // frameCounter % 7 is 6. Its x is 21 + (gridCursor % 8) * gridColumnWidth - 2,
                    // so gridCursor 19 in the normal grid gives 21 + 3*36 - 2 = 127. Its y is 135
                    // + gridRow * 17 - 1.
                    if(Game.currentPlayer < 2 && Game.frameCounter % 7 < 6) {
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, Game.currentPlayer == 0?37:39, Game.frameCounter % frameCount, 21 + Game.gridCursor % 8 * Game.gridColumnWidth - 2, 135 + Game.gridRow * 17 - 1, 0, 0);
                    }
                }
            } else {
                Game.graphics.setClip(0, 0, 320, 240);
                int page = Game.gridCursor >> 3;
                if(Game.needsRedraw) {
                    // In the full layout, the two boxes are repainted only on a full redraw, and
                    // the grid box starts at y 122.
                    Game.drawBox(5, 50, 310, 71, 16777215, true, 13684944);
                    Game.drawBox(5, 122, 310, 92, 16777215, true, 13684944);
                    // Sprite 27 is drawn at the top centre unless the extra slot is enabled with
                    // extraSlotMode 0.
                    if(!Game.extraSlotEnabled || Game.extraSlotMode != 0) {
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 27, 0, 160, 58, 0, 0);
                    }

                    if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                        // Shading the lower box means the extra slot stands alone over a dimmed
                        // grid area.
                        Game.shadeArea(7, 122, 306, 92, 20, 64);
                        Icons.drawSprite(Game.graphics, 293, 50, 56);
                        DealEngine.drawSelectionBox(Game.graphics, 50, 56);
                        Game.drawString(Game.graphics, Game.getText(125), 73, 60, 2, 2, 0);
                    } else {
                        // One panel is drawn in any game mode other than 0, in match types 2 and
                        // 6, with singleSide, or with extraSlotEnabled when extraSlotMode is
                        // non-zero or swapSides is off. Otherwise two panels are drawn, player 0
                        // at x 50 and player 1 at x 205.
                        for(int player = 0; player < (Game.gameMode != 0 || 2 == Game.matchType || 6 == Game.matchType || Game.singleSide || Game.extraSlotEnabled && (Game.extraSlotMode != 0 || !Game.swapSides)?1:2); ++player) {
                            // With swapSides set, currentPlayer is forced to 1 while each panel is
                            // drawn and reset to 0 after it. So any call in the panel that reads
                            // currentPlayer sees 1, and currentPlayer is left at 0 once the loop
                            // ends.
                            if(Game.swapSides) {
                                Game.currentPlayer = 1;
                            }

                            Icons.drawSprite(Game.graphics, Game.playerItems[player], player == 0?50:205, 56);
                            if(Dialogs.isFlagSet(Game.playerItems[player])) {
                                GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 177, 0, player == 0?58:213, 55, 0, 0);
                                // A flagged item gets a marker frame (177) and a translucent fill
                                // over its 21x14 icon cell, which dims it.
                                Game.fillTranslucent(Game.graphics, 2130706432, player == 0?50:205, 56, 21, 14);
                            }

                            Game.drawIconBorder(Game.graphics, player == 0?50:205, 56, 7895160);
                            // The rating sits at x 50 or 207 and the badge at x 78 or 240,
                            // depending on player.
                            Hud.drawRating(50 + player * 157, 73, getTierWeight(player), 5);
                            Game.graphics.setClip(0, 0, 320, 240);
                            Game.drawString(Game.graphics, GameState.playerNames[player], player == 0?73:228, 59, 1, 1, 1);
                            Game.drawPlayerBadge(78 + player * 162, 105, 80, 30, player, false);
                            if(Game.swapSides) {
                                Game.currentPlayer = 0;
                            }
                        }

                        // Game modes 1, 2 and 4 add a score bar built from player 0's scores.
                        if(Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4) {
                            Hud.drawScoreBar(160, 81, 2, Game.playerScores[0], 0, 1, 16715278);
                        }
                    }
                }

                Object pending = null;
                int counter = 0;
                if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                    Game.drawString(Game.graphics, Game.getText(125), 160, 133, 2, 2, 0);
                } else if(Game.showLockedLabel && page > 15) {
                    Game.drawString(Game.graphics, Game.itemNames[292], 160, 141, 2, 2, 5);
                } else {
                    // Uses the same caption rule as the compact layout (text 980 + page, capped at
                    // 980 above page 15), only placed lower.
                    Game.drawString(Game.graphics, Game.getText(980 + (page > 15?0:page)), 160, 130, 1, 2, 0);
                }

                if(Game.gridEnd - Game.gridStart > 7) {
                    Icons.drawPanel(160, 129, 126, 11, 1);
                }

                if(Game.needsRedraw) {
                    if(Game.extraSlotEnabled && Game.extraSlotMode == 0 && Game.gridCursor == 112) {
                        Icons.drawSprite(Game.graphics, 293, 23, 145);
                        Game.drawIconBorder(Game.graphics, 23, 145, 7895160);
                    } else {
                        if(Game.altGridMode) {
                            Game.gridColumns = 6;
                        } else {
                            Game.gridColumns = 8;
                        }

                        // This grid matches the compact one but starts at y 145, with the same
                        // index rule of page * gridColumns + column.
                        for(int gridLine = 0; gridLine < 4; ++gridLine) {
                            for(int column = 0; column < Game.gridColumns; ++column) {
                                short itemId;
                                if(Game.altGridMode) {
                                    itemId = Game.altItemGrid[gridLine][page * Game.gridColumns + column];
                                } else {
                                    itemId = Game.itemGrid[gridLine][page * Game.gridColumns + column];
                                }

                                if(itemId != -1) {
                                    if(Game.altGridMode) {
                                        Icons.drawSprite(Game.graphics, itemId, 23 + column * 50, 145 + gridLine * 17);
                                    } else {
                                        Icons.drawSprite(Game.graphics, itemId, 23 + column * 36, 145 + gridLine * 17);
                                    }

                                    if(Dialogs.isFlagSet(itemId)) {
                                        // Flagged cells here use marker 177 plus the same
                                        // translucent dimming as the player panels, unlike the
                                        // compact grid's marker 113.
                                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, 177, 0, 23 + column * (Game.altGridMode ? 50 : 36) + 8, 145 + gridLine * 17 - 1 + 0, 0, 0);
                                        Game.fillTranslucent(Game.graphics, 2130706432, 23 + column * (Game.altGridMode ? 50 : 36), 145 + gridLine * 17, 21, 14);
                                    }

                                    if(Game.altGridMode) {
                                        Game.drawIconBorder(Game.graphics, 23 + column * 50, 145 + gridLine * 17, 7895160);
                                    } else {
                                        Game.drawIconBorder(Game.graphics, 23 + column * 36, 145 + gridLine * 17, 7895160);
                                    }
                                }
                            }
                        }

                        // Clip and colour are reset after the grid so that later drawing starts
                        // from a known state.
                        Game.graphics.setClip(0, 0, 320, 240);
                        Game.graphics.setColor(0);
                    }
                }

                int frameCount = GameState.Sprites.SpriteSheet.getFrameCount(37);
                if(Game.currentPlayer < 2 && Game.frameCounter % 7 < 6) {
                    // With secondCursorStyle, player 1's cursor uses sprite 38. Otherwise player 1
                    // gets sprite 39 unless sharedCursor is set, in which case both players use
                    // 37. Here y is 141 + gridRow * 17 - 1.
                    if(Game.secondCursorStyle) {
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, Game.currentPlayer == 0?37:38, Game.frameCounter % frameCount, 21 + Game.gridCursor % 8 * 36 - 2, 141 + Game.gridRow * 17 - 1 + 0, 0, 0);
                    } else {
                        GameState.Sprites.SpriteSheet.drawFrame(Game.graphics, Game.currentPlayer != 0 && !Game.sharedCursor?39:37, Game.frameCounter % frameCount, 21 + Game.gridCursor % 8 * 36 - 2, 141 + Game.gridRow * 17 - 1 + 0, 0, 0);
                    }
                }
            }

            String footer;
            // In game modes 1, 2 and 4, soft-key text 742 is forced for every menuType except 0
            // and 6, even outside list mode.
            if((Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4) && Game.menuType != 0 && 6 != Game.menuType) {
                Game.softKeyTextId = 742;
            }

            // The base footer is chosen in this order: screenState 40, then labelsSwapped, then
            // listMode, then menuTypes other than 5 and 2, and finally text 650. The blocks that
            // follow may overwrite it, so the last rule that matches wins.
            if(40 == Game.screenState) {
                // On screenState 40 a flagged current item names the current player with text 942;
                // otherwise game mode 2 drops text 661 from the front.
                if(Dialogs.isFlagSet(Game.playerItems[Game.currentPlayer])) {
                    footer = GameState.playerNames[Game.currentPlayer] + Game.getText(942) + "    " + Game.getText(661);
                } else {
                    footer = (Game.gameMode == 2?"":Game.getText(661)) + "   " + (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"") + footerSuffix;
                }
            } else if(Game.labelsSwapped) {
                footer = footerSuffix + Game.getText(661) + "   " + (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"");
            } else if(Game.listMode) {
                footer = (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"") + footerSuffix;
            } else if(Game.menuType != 5 && Game.menuType != 2) {
                footer = Game.getText(661) + "   " + (Game.softKeyTextId != -1?Game.getText(Game.softKeyTextId):"") + footerSuffix;
            } else {
                footer = "   " + Game.getText(650);
            }

            // Alt grid mode always shows text 650 and takes precedence over the game-mode rules
            // below.
            if(Game.altGridMode) {
                footer = Game.getText(650);
            } else if(Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4) {
                if(Game.menuType == 2) {
                    // menuType 2 shows text 38 in list mode or text 650 in grid mode until
                    // entriesReady. After that it follows the same confirmation rule as the other
                    // menu types.
                    if(!Game.entriesReady) {
                        footer = Game.getText(Game.listMode?38:650);
                    } else if(Game.confirmedCount != Game.entryCount) {
                        // While some entries are still unconfirmed, the footer is text 663, plus
                        // text 661 when the grid scrolls outside list mode. Once confirmedCount
                        // equals entryCount it becomes text 1816.
                        footer = Game.getText(663) + " " + (!Game.listMode && Game.gridEnd - Game.gridStart > 7?Game.getText(661):"");
                    } else {
                        footer = Game.getText(1816);
                    }
                } else if(Game.confirmedCount != Game.entryCount) {
                    footer = Game.getText(663) + " " + (!Game.listMode && Game.gridEnd - Game.gridStart > 7?Game.getText(661):"");
                } else {
                    footer = Game.getText(1816);
                }
            } else if(8 == Game.gameMode) {
                footer = Game.getText(661);
            }

            // A flagged item for the current player overrides every footer chosen above.
            if(Dialogs.isFlagSet(Game.playerItems[Game.currentPlayer])) {
                footer = Game.getText(942);
            }

            if(!Game.overlayActive) {
                // The status bar is a 16 px strip at the bottom of the 240 px screen.
                Game.drawStatusBar(footer, 0, 224, 320, 16, 2132310789);
            }

            if(Game.needsRedraw) {
                if(!Game.overlayActive) {
                    // Soft-key frame 2 is shown when every entry is confirmed and there is at
                    // least one. With no entries, confirmedCount and entryCount are both 0, so the
                    // else branch draws frame 3.
                    if(Game.confirmedCount == Game.entryCount && Game.confirmedCount > 0) {
                        Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                    } else {
                        if(Game.confirmedCount == 0) {
                            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 3, 0, 160, 240, 0, 0);
                        } else if(Game.confirmedCount > 0) {
                            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 2, 0, 160, 240, 0, 0);
                        }

                        // The left soft-key frame 12 appears only for menuTypes 1 to 5, and only
                        // while not every entry is confirmed.
                        if(Game.menuType == 1 || Game.menuType == 3 || Game.menuType == 4 || Game.menuType == 5 || Game.menuType == 2) {
                            Game.softkeys.SpriteSheet.drawFrame(Game.graphics, 12, 0, 19, 240, 0, 0);
                        }
                    }

                    Hud.drawText(Game.getText(3), true, false);
                }

                // needsRedraw is cleared only here, after the footer and soft keys. The static
                // parts therefore stay as drawn until other code sets the flag again.
                Game.needsRedraw = false;
            }

            // Name entry, dialog and title banner each get the frame first, in that order. Board
            // input runs only when all three return false, because && stops at the first one that
            // returns true.
            if(!Dialogs.updateNameEntry() && !Dialogs.updateDialog() && !Dialogs.updateTitleBanner()) {
                GameStateMachine.handleBoardInput();
            }
            break;
        default:
            renderScreen(screenId, param);
        }

    }


/**
 * Draws one frame of a numbered screen state and then hands that frame's input to the right
 * handler. All state lives in shared static fields, mainly `GameState`, `MatchState` and `Sprite`,
 * so this class holds no data of its own. Every branch follows the same order. The `needsRedraw`
 * flag gates the costly full repaint: closing the view, the background and the one-time panels.
 * The parts that change every frame come next, and input is handled last. That flag is cleared
 * once the one-time work is done, so later calls repaint only the changing parts.
 */

    /**
     * Draws the screen for the given state and handles its input; states
     * without their own branch are passed on to {@link GameLogic#paintScreen}.
     */
    private static void renderScreen(int screenId, int subId) {
        // Many branches let `ScreenController.updateDialog` and `updateTitleBanner` (and in 301
        // also `updateNameEntry`) run before key handling. If any of them returns true, the frame
        // ends without calling `DealEngine.handleKeys`. Both break and return leave the method
        // here, because nothing follows the switch.
        switch (screenId) {
        case 301:
            if (GameState.needsRedraw) {
                GameLogic.closeView(!GameState.keepBackground, GameState.keepBackground);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            // While `isBusy` is set, nothing below runs and `needsRedraw` is not cleared. The full
            // repaint therefore happens again on a later frame, once busy ends.
            if (!GameState.isBusy) {
                Effects.clearEffects();
                // `hoverIndex` is reset before the panel calls, so the title branch at the hover
                // check runs only if `initRound` or `drawItemPanel` sets it again during this
                // frame.
                GameState.hoverIndex = -1;
                if (GameState.needsRedraw) {
                    GameState.flagsReset = 0;
                    byte fillFlag = 0;
                    if (GameState.otherIndex != -1) {
                        // Each slot owns 42 consecutive entries of `statValues`, so a slot's stat
                        // sits at slot*42 plus the stat index. For example, `pageIndex` 2 starts
                        // at entry 84.
                        int slotX = fillFlag + GameState.pageIndex * 42;
                        int slotY = fillFlag + GameState.otherIndex * 42;
                        // mark each of the six stats that is lower than the other slot's
                        for (int i = 0; i < 6; i++) {
                            int stat = GameState.sortOrder[i];
                            if (GameState.statValues[slotX + stat] <
                                    GameState.statValues[slotY + stat]) {
                                // Bit i stands for the i-th position in `sortOrder`, not the stat
                                // number itself. If only positions 0 and 2 compare lower,
                                // `flagsReset` ends as binary 101, which is 5. When `otherIndex`
                                // is -1 no slot is compared and the value stays 0.
                                GameState.flagsReset |= (byte) (1 << i);
                            }
                        }
                    }
                }
                // In multiplayer, sub mode 9 or screen mode 10 starts a round instead of drawing
                // the item panel.
                if (GameState.isMultiplayer && (GameState.subMode == 9 || GameState.screenMode == 10)) {
                    GameLogic2.initRound();
                } else {
                    GameLogic.drawItemPanel();
                }
                if (GameState.hoverIndex != -1 && GameState.screenMode != 10) {
                    GameLogic2.drawTitle(GameState.hoverLabel);
                } else {
                    // The footer bar covers rows 224 to 239, the bottom 16 pixels of the 320x240
                    // clip. The text 106 part is added only when `gameKind` is not 5, `variant` is
                    // not 13 and `screenMode` is not 10.
                    GameState.drawTextBar(GameState.getText(43)
                        + " - "
                        + (GameState.gameKind != 5 && GameState.variant != 13 && GameState.screenMode != 10 ? " - " + GameState.getText(
                            106) : ""), 0, 224, 320, 16, 2132310789);
                }
                if (GameState.needsRedraw) {
                    GameState.needsRedraw = false;
                    // This runs once per full repaint. In sub mode 9, unless `subId` is 507, it
                    // draws a second footer over the one just drawn, showing texts 1818 and 650.
                    if (subId != 507 && GameState.subMode == 9) {
                        GameState.drawTextBar(GameState
                            .getText(1818)
                            + " - " + GameState.getText(650), 0, 224, 320, 16,
                            2132310789);
                    }
                    String label;
                    boolean center;
                    boolean bold;
                    if (GameState.variant == 13) {
                        label = GameState.getText(95);
                        center = true;
                        // Bold is turned off only in sub mode 9 when team slot 0 holds the team at
                        // `teamIndex`. In every other case bold is on.
                        bold = !(GameState.subMode == 9 && GameState.teamSlots[0] == GameState.teamIds[GameState.teamIndex]);
                    } else {
                        // The label is text 86 for `gameKind` 0, text 87 for `gameKind` 5, and
                        // text 211 for any other kind.
                        label = GameState.gameKind == 0 ? GameState.getText(86)
                            : GameState.gameKind == 5 ? GameState.getText(87)
                                : GameState.getText(211);
                        center = true;
                        bold = true;
                    }
                    GameLogic.drawText(label, center, bold);
                }
            }
            if (ScreenController.updateNameEntry() || ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            break;
        case 21:
            // The pending selection is cleared both before and after board input. A selection made
            // while this screen handles input is therefore not left set when the method returns.
            GameState.pendingSelection = -1;
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                if (!GameState.keepBackground) {
                    GameState.screen.setClip(0, 0, 320, 240);
                    GameLogic.drawBackground();
                }
                GameState.screen.setColor(0xFFFFFF);
                // Two white panels span x 5 to 314. The upper one covers y 28 to 129 and the lower
                // one y 131 to 214.
                GameState.screen.fillRect(5, 28, 310, 102);
                GameState.screen.fillRect(5, 131, 310, 84);
                int home = MatchState.homeSide;
                int away = MatchState.awaySide;
                GameState.drawFrame(GameState.screen,
                    GameState.names[MatchState.homeSide], 85, 74, 1, 2, 1);
                GameState.drawFrame(GameState.screen,
                    GameState.names[1 - MatchState.homeSide], 240, 74, 1, 2,
                    1);
                // Outside screen modes 0 and 10, the team slot is mapped through `tileValues` to
                // pick the sprite. In those two modes the slot number is used directly.
                DealEngine.drawSprite(
                    GameState.screen,
                    GameState.screenMode != 0
                            && GameState.screenMode != 10 ? (int) GameState.tileValues[GameState.teamSlots[MatchState.homeSide]]
                            : GameState.teamSlots[MatchState.homeSide], 75, 55);
                DealEngine.drawSprite(
                    GameState.screen,
                    GameState.screenMode != 0
                            && GameState.screenMode != 10 ? (int) GameState.tileValues[GameState.teamSlots[1 - MatchState.homeSide]]
                            : GameState.teamSlots[1 - MatchState.homeSide], 230,
                    55);
                GameState.drawHighlight(GameState.screen, 75, 55, 7895160);
                GameState.drawHighlight(GameState.screen, 230, 55, 7895160);
                GameState.Sprites.SpriteSheet.drawFrame(GameState.screen, 27, 0, 160, 59, 0, 0);
                GameLogic.drawBlock(59, 86, getTierWeight(home), 5);
                GameLogic.drawBlock(210, 86, getTierWeight(away), 5);
                // With x = 160 + (2*side - 1) * 78, side 0 is drawn at x 82 and side 1 at x 238,
                // mirrored around the centre line.
                for (int side = 0; side < 2; side++) {
                    GameState.drawFrame(GameState.screen,
                        GameState.getText(419),
                        160 + (side * 2 - 1) * 78, 97, 1, 2, 9);
                    // The text ids are offsets from a base: 420 plus the scaled seventh stat, and
                    // 424 plus the scaled eighth stat. The second text is cropped to 136 before it
                    // is drawn.
                    GameState.drawFrame(
                        GameState.screen,
                        GameState.getText(420 + GameState.scaleIndex(
                            GameState.unitStats[side][6], 6)),
                        160 + (side * 2 - 1) * 78, 110, 2, 2, 0);
                    GameState.drawTextBox(
                        DealEngine.cropText(GameState.getText(424
                            + GameState.scaleIndex(
                                GameState.unitStats[side][7], 7)), 136),
                        160 + (side * 2 - 1) * 78, 120, 11, 1, 2, 0, -1, false,
                        true);
                }
                GameState.screen.setClip(0, 0, 320, 240);
            }
            GameState.drawBackdrop(160, 134, 190, 0);
            // `leftIndex` is split into a quotient and a remainder by 2, one per column, and
            // `swapLayout` decides which column gets which. For example, with `leftIndex` 2 and no
            // swap, the left column shows text 530 and the right shows 531. A swap exchanges them.
            GameState.drawFrame(
                GameState.screen,
                GameState.getText(530
                    + (GameState.swapLayout ? GameState.leftIndex / 2
                            : GameState.leftIndex % 2)), 80, 143, 1, 17, 9);
            GameState.drawFrame(
                GameState.screen,
                GameState.getText(530
                    + (GameState.swapLayout ? GameState.leftIndex % 2
                            : GameState.leftIndex / 2)), 240, 143, 1, 20, 9);
            GameState.topPanel.drawSlot(GameState.screen, 0, 53, 163, 0);
            GameState.topPanel.drawSlot(GameState.screen, 0, 160, 163, 1);
            GameState.screen.setClip(0, 0, 320, 240);
            // The picker is activated and refreshed every frame. It is drawn twice: once for the
            // home side, and once for the away side with `flipX` inverted.
            GameState.PlayerPreview.visible = true;
            GameState.PlayerPreview.update();
            GameState.PlayerPreview.load(290, false);
            GameState.PlayerPreview.SpriteSheet.drawAnimation(GameState.screen, 90, 186,
                GameState.PlayerPreview.flipX, GameState.PlayerPreview.flipY, GameState.PlayerPreview.animationId,
                MatchState.homeSide);
            GameState.PlayerPreview.SpriteSheet.drawAnimation(GameState.screen, 230, 186,
                !GameState.PlayerPreview.flipX, GameState.PlayerPreview.flipY, GameState.PlayerPreview.animationId,
                MatchState.awaySide);
            GameState.drawTextBar(GameState.getText(40) + " - "
                + GameState.getText(38), 0, 224, 320, 16, 2132310789);
            if (GameState.needsRedraw) {
                GameState.needsRedraw = false;
                // A loss takes priority over every mode. Otherwise mode 2 picks text 65, and mode
                // 1 picks 73, 75 or 64 by sub mode 1, 3 or other. All remaining modes show text 6.
                // Centring is off only in mode 7.
                if (GameState.isLoss) {
                    GameLogic.drawText(GameState.getText(52),
                        GameState.screenMode != 7, true);
                } else if (GameState.screenMode == 2) {
                    GameLogic.drawText(GameState.getText(65),
                        GameState.screenMode != 7, true);
                } else if (GameState.screenMode == 1) {
                    if (GameState.subMode == 1) {
                        GameLogic.drawText(GameState.getText(73),
                            GameState.screenMode != 7, true);
                    } else if (GameState.subMode == 3) {
                        GameLogic.drawText(GameState.getText(75),
                            GameState.screenMode != 7, true);
                    } else {
                        GameLogic.drawText(GameState.getText(64),
                            GameState.screenMode != 7, true);
                    }
                } else {
                    GameLogic.drawText(GameState.getText(6),
                        GameState.screenMode != 7, true);
                }
                if (screenId != 21) {
                    GameState.softkeys.SpriteSheet.drawFrame(GameState.screen, 12, 0, 19, 240, 0, 0);
                }
            }
            if (!ScreenController.updateDialog()) {
                GameStateMachine.handleBoardInput();
            }
            GameState.pendingSelection = -1;
            // Screen mode 10 adds a status line for the active player at y 40. It is drawn after
            // input handling, so it reflects any change that input made in this frame.
            if (GameState.screenMode == 10) {
                String slotName = GameState.getText(GameState
                    .getSlotTextId(GameState.activePlayer));
                String status;
                // Player 0 shows text 1896 filled with the level plus one, so a stored level of 0
                // is shown as 1.
                if (GameState.activePlayer == 0) {
                    status = slotName + ","
                        + GameState.formatArgs(GameState.getText(1896),
                            "" + (GameState.slotLevels[GameState.activePlayer] + 1));
                } else if (GameState.activePlayer == 1) {
                    int distinct = GameLogic2.countDistinct(GameState.activePlayer);
                    int offset = GameState.getRankOffset(GameState.rankBase,
                        GameState.activePlayer);
                    // The label index is distinct - offset - 2. For example, 5 distinct values
                    // with an offset of 1 give `labelIds[2]`.
                    status = slotName + ","
                        + GameState.getText(GameState.labelIds[distinct - offset - 2]);
                } else {
                    int level = GameState.slotLevels[GameState.activePlayer];
                    int rank = GameState.getSlotRank(GameState.activePlayer, level);
                    // Rank 0 uses the level text 1894. Any other rank picks `labelIds[4 - rank]`,
                    // so rank 1 gives index 3. Bonus A appends "1" and takes precedence over bonus
                    // B, which appends "2".
                    if (rank == 0) {
                        status = slotName + ","
                            + GameState.formatArgs(GameState.getText(1894),
                                "" + (GameState.slotLevels[GameState.activePlayer] + 1));
                    } else {
                        status = slotName + ","
                            + GameState.getText(GameState.labelIds[4 - rank]);
                        if (GameState.hasBonusA(GameState.activePlayer)) {
                            status = status + " "
                                + GameState.formatArgs(GameState.getText(1895), "1");
                        } else if (GameState.hasBonusB(GameState.activePlayer)) {
                            status = status + " "
                                + GameState.formatArgs(GameState.getText(1895), "2");
                        }
                    }
                }
                GameState.drawFrame(GameState.screen, status, 160, 40, 1,
                    18, 5);
                return;
            }
            break;
        case 300:
            String pageName;
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            GameState.currentBlock = GameState.menuPageB;
            // Subtraction binds tighter than the shift, so y = (240 - rows*35) / 2 centres rows of
            // 35 pixels. For example, 4 rows give (240 - 140) >> 1 = 50.
            GameLogic2.drawItems(
                GameState.screen,
                160,
                240 - GameState.currentBlock.length * 35 >> 1,
                GameState.currentBlock.length,
                GameState.pageIndex,
                GameState.currentBlock,
                0);
            // The page title is text 727 offset by the current page index.
            pageName = GameState.getText(727 + GameState.pageIndex);
            GameState.drawTextBar(pageName + " - " + GameState.getText(39), 0,
                224, 320, 16, 2132310789);
            GameLogic.drawText(
                GameState.getText(1822), true, true);
            if (ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            return;
        case 305:
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            // Unlike the other menus, this branch clears `needsRedraw` unconditionally and skips
            // the dialog check, so keys are handled on every frame.
            GameState.currentBlock = GameState.menuPageD;
            GameLogic2.drawItems(
                GameState.screen,
                160,
                85,
                GameState.currentBlock.length,
                GameState.pageIndex,
                GameState.currentBlock,
                0);
            GameState.needsRedraw = false;
            GameLogic2.drawTitle(GameState.getText(650));
            GameLogic.drawText(
                GameState.getText(88), true, true);
            DealEngine.handleKeys();
            return;
        case 109:
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                if (!GameState.keepBackground) {
                    GameState.screen.setClip(0, 0, 320, 240);
                    GameLogic.drawBackground();
                }
            }
            // Clearing `flagsReset` before the panel means no stat is marked on this screen,
            // unlike states 301 and 302.
            GameState.flagsReset = 0;
            GameLogic.drawItemPanel();
            if (GameState.needsRedraw) {
                GameLogic.drawText(GameState.getText(27), true, true);
                GameState.needsRedraw = false;
            }
            GameStateMachine.handleBoardInput();
            return;
        case 306: {
            int rectWidth;
            if (GameState.needsRedraw) {
                GameLogic.drawBackground();
                GameState.fillBox(5, 68, 310, 145, 0xFFFFFF, true, 13684944);
                GameState.Sprites.SpriteSheet.drawFrame(GameState.screen, 17, 0, 160, 140, 0, 0);
                GameLogic.setViewRect(114, 28, 92, 225, true);
                for (int index = 0; index < 11; ++index) {
                    Unit unit;
                    int spriteType;
                    // Shape 1 shifts a unit 2 pixels right and shape 3 shifts it 2 pixels left.
                    // All other shapes are drawn at their own position.
                    if ((spriteType = (unit = MatchState.leftSide.units[index]).shape) == 1) {
                        GameLogic.drawUnitAt(unit.x + 2, unit.y, false);
                    } else if (spriteType == 3) {
                        GameLogic.drawUnitAt(unit.x - 2, unit.y, false);
                    } else {
                        GameLogic.drawUnitAt(unit.x, unit.y, false);
                    }
                    // The icon for a unit in state 0 is placed relative to the shared cursor
                    // position, offset by (-190, -5), not relative to the unit.
                    if (MatchState.leftSide.units[index].state == 0) {
                        DealEngine.drawIcon(GameState.cursorX - 190,
                            GameState.cursorY - 5, spriteType);
                    }
                }
            }
            // The width of name 0 at size 2 moves the team sprite and its highlight left of x 160,
            // by that width plus 35 pixels.
            rectWidth = measureString(GameState.names[0], 2);
            // This header band is refilled every frame, so the name and sprite drawn over it never
            // pile up on older pixels.
            GameState.fillBox(0, 35, 320, 22, 7637907, true, 7637907);
            DealEngine.drawSprite(GameState.screen, GameState.teamSlots[0], 160 - rectWidth - 35, 38);
            GameState.drawHighlight(GameState.screen, 160 - rectWidth - 35, 38, 7895160);
            GameState.drawFrame(GameState.screen, GameState.names[0], 160, 40, 1, 4, 1);
            GameLogic.drawBlock(168, 38, getTierWeight(0), 5);
            GameState.drawBackdrop(263, 72, 86, 0);
            GameState.drawFrame(GameState.screen, GameState
                .getText(578), 54, 73, 1, 2, 0);
            GameState.drawFrame(GameState.screen, GameState.badgeImages[0], 263, 73, 1, 2, 0);
            GameState.drawTextBar(GameState
                .getText(42), 0, 224, 320, 16,
                2132310789);
            if (GameState.needsRedraw) {
                GameState.needsRedraw = false;
                GameState.softkeys.SpriteSheet.drawFrame(GameState.screen, 12, 0, 19, 240, 0, 0);
                GameState.softkeys.SpriteSheet.drawFrame(GameState.screen, 2, 0, 160, 240, 0, 0);
                GameLogic.drawText(
                    GameState.getText(542), true,
                    false);
            }
            if (ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            return;
        }
        case 302:
            if (GameState.needsRedraw) {
                // The stat compare matches the one in state 301, but here it runs before the
                // background is redrawn, and only on a full repaint.
                GameLogic.closeView(!GameState.keepBackground, GameState.keepBackground);
                GameState.flagsReset = 0;
                byte fillFlag = 0;
                if (GameState.otherIndex != -1) {
                    int slotX = fillFlag + GameState.pageIndex * 42;
                    int slotY = fillFlag + GameState.otherIndex * 42;
                    // mark each of the six stats that is lower than the other slot's
                    for (int i = 0; i < 6; i++) {
                        int stat = GameState.sortOrder[i];
                        if (GameState.statValues[slotX + stat] < GameState.statValues[slotY + stat]) {
                            GameState.flagsReset |= (byte) (1 << i);
                        }
                    }
                }
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            GameLogic.drawItemPanel();
            // Here text 106 is appended only when `gameKind` is 0, the reverse of the 301 footer
            // rule.
            GameState.drawTextBar(GameState
                .getText(1818)
                + " - " + GameState.getText(650) + (GameState.gameKind != 0 ? "" : " - " + GameState.getText(106)), 0, 224, 320, 16,
                2132310789);
            if (GameState.needsRedraw) {
                GameState.needsRedraw = false;
                GameLogic.drawText(
                    GameState.getText(95), true,
                    false);
            }
            GameState.softkeys.SpriteSheet.drawFrame(GameState.screen, 12, 0, 19, 240, 0, 0);
            GameState.softkeys.SpriteSheet.drawFrame(GameState.screen, 2, 0, 160, 240, 0, 0);
            if (ScreenController.updateDialog() || ScreenController.updateTitleBanner()) {
                break;
            }
            DealEngine.handleKeys();
            return;
        case 303:
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
                // The footer and prompt are drawn only on a full repaint. The menu items below are
                // redrawn every frame.
                GameState.drawTextBar(GameState
                    .getText(39), 0, 224, 320, 16,
                    2132310789);
                GameLogic.drawText(
                    GameState.getText(88), true, true);
            }
            GameState.currentBlock = GameState.menuPageC;
            GameLogic2.drawItems(GameState.screen, 160, 85,
                GameState.currentBlock.length, GameState.pageIndex,
                GameState.currentBlock, 0);
            GameState.needsRedraw = false;
            DealEngine.handleKeys();
            return;
        case 108: {
            // `needsRedraw` is cleared right after the view closes. The background below depends
            // only on `keepBackground`, so it repaints every frame unless that is set.
            if (GameState.needsRedraw) {
                GameLogic.closeView(true, false);
                GameState.needsRedraw = false;
            }
            if (!GameState.keepBackground) {
                GameState.screen.setClip(0, 0, 320, 240);
                GameLogic.drawBackground();
            }
            GameState.currentBlock = GameState.menuPageA;
            int menuX = 154;
            short menuY = 56;
            // The item count is fixed at 4 whatever the length of `menuPageA`.
            GameLogic2.drawItems(GameState.screen, menuX, menuY, 4,
                GameState.pageIndex, GameState.currentBlock, 0);
            GameLogic.drawText(GameState.getText(28),
                true, true);
            GameStateMachine.handleBoardInput();
            return;
        }
        default:
            // Every state without its own branch, together with its `subId`, is drawn and handled
            // by `GameLogic.paintScreen`.
            GameLogic.paintScreen(screenId, subId);
            break;
        }
    }
}

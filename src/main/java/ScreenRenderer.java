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
import java.io.DataInputStream;

// Part 1 of 10 of the ScreenRenderer class. This part holds stream integer readers, page readers,
// text measuring and glyph lookup, math helpers, flag and rule table queries, and the
// difficulty and team screen drawing. Members declared in other parts and used here:
//   private static void drawUnitInfo(int index)
//   public static void drawUnitList(int index)
public final class ScreenRenderer {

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

}

/**
 * Readies a loaded text for the bitmap font, which has no glyphs for typographic punctuation:
 * curly quotes, dashes, the ellipsis and the no-break space become the plain characters it has.
 * Line breaks are kept as single '\n'.
 */
public final class TextTransform {

    // Each character of FROM is written as the string at the same index of TO
    private static final String FROM = "\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u00ab\u00bb\u2013\u2014\u2212\u2026\u00a0\r";
    private static final String[] TO = {"'", "'", "'", "'", "\"", "\"", "\"", "\"", "\"", "-", "-", "-",
            "...", " ", "\n"};

    private TextTransform() {
    }

    /** The text with every character of FROM replaced; a "\r\n" pair gives one '\n'. */
    public static String transform(String text) {
        StringBuffer out = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int k = FROM.indexOf(c);
            if (k < 0) {
                if (out != null) {
                    out.append(c);
                }
                continue;
            }
            if (out == null) {
                out = new StringBuffer(text.length());
                out.append(text.substring(0, i));
            }
            if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                continue;
            }
            out.append(TO[k]);
        }
        return out == null ? text : out.toString();
    }
}

/*
 * Stand-in for the BlackBerry platform's gzip stream: it hands on to java.util.zip and opens the
 * gzip header on the first read, so the constructor throws nothing.
 */
package net.rim.device.api.compress;

import java.io.IOException;
import java.io.InputStream;

public class GZIPInputStream extends InputStream {

    private final InputStream source;
    private InputStream inflater;

    public GZIPInputStream(InputStream source) {
        this.source = source;
    }

    private InputStream inflater() throws IOException {
        if (inflater == null) {
            if (source == null) {
                throw new IOException("no input");
            }
            inflater = new java.util.zip.GZIPInputStream(source);
        }
        return inflater;
    }

    public int read() throws IOException {
        return inflater().read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return inflater().read(buffer, offset, length);
    }

    public void close() throws IOException {
        if (source != null) {
            source.close();
        }
    }
}

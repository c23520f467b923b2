/*
 * Walks a tar archive of 512-byte headers and hands out regular file entries, limiting reads to
 * the current entry's bytes. nextEntry skips the unread rest and padding of the current entry,
 * then reads headers and skips non-file entries with their data. remaining and padding are shared
 * by nextEntry, read and skipFully. An empty name or a short header read ends the archive.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tar archive entry by entry; between two nextEntry() calls the reader itself yields the
 * bytes of the current entry.
 */
public class TarStreamReader extends FilterInputStream {
    private long remaining;
    private long padding;

    public TarStreamReader(InputStream in) {
        super(in);
    }

    public static class Entry {
        private final String name;

        Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** Directory entries are skipped by nextEntry, so only a name ending in "/" makes one. */
        public boolean isDirectory() {
            return name.endsWith("/");
        }
    }

    /** Skips what is left of the current entry and returns the next file entry, or null at the end. */
    public Entry nextEntry() throws IOException {
        skipFully(remaining + padding);
        byte[] header = new byte[512];
        while (true) {
            if (!readFully(header)) return null;
            String name = field(header, 0, 100);
            if (name.isEmpty()) return null;
            String prefix = field(header, 345, 155);
            // The size field is octal text, so "00000001750" parses to 1000, and a blank field
            // counts as 0.
            long size = Long.parseLong(field(header, 124, 12).trim().isEmpty() ? "0" : field(header, 124, 12).trim(), 8);
            char type = (char) header[156];
            remaining = size;
            // Data fills whole 512-byte blocks, so a 1000-byte entry leaves 24 bytes of padding
            // and a 1024-byte entry leaves none.
            padding = (512 - size % 512) % 512;
            // Type '0' or a NUL byte marks a regular file, and a non-empty prefix field is joined
            // before the name with a slash.
            if (type == '0' || type == 0) return new Entry(prefix.isEmpty() ? name : prefix + "/" + name);
            skipFully(remaining + padding);
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) return -1;
        // Reads are capped at the entry's remaining bytes, so callers never read into padding or
        // the next header.
        int n = super.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) remaining -= n;
        return n;
    }

    private static String field(byte[] header, int offset, int length) {
        // A field ends at its first NUL byte or at its full length, whichever comes first, so a
        // 100-character name without a NUL is kept whole.
        int end = offset;
        while (end < offset + length && header[end] != 0) end++;
        return new String(header, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private boolean readFully(byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) return false;
            done += n;
        }
        return true;
    }

    private void skipFully(long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                // When skip makes no progress, a one-byte read either moves on one byte or reaches
                // the end, which stops the skipping.
                if (in.read() < 0) return;
                n = 1;
            }
            count -= n;
        }
        remaining = 0;
        padding = 0;
    }
}

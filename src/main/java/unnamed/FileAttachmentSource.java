/*
 * Reads one file from disk and turns it into a gzip-compressed crash event attachment. openStream
 * returns a fresh FileInputStream, or null when the file is missing, is not a regular file or
 * cannot be opened. compressedContent drains that stream into an in-memory gzip buffer.
 * getLoadMode wraps those bytes under fileName and returns null when no bytes come back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class FileAttachmentSource implements ArchiveEntry {
    public final String fileName;
    public final String name;
    public final File file;
    
    public FileAttachmentSource(String fileName, String name, File file) {
        this.fileName = fileName;
        this.name = name;
        this.file = file;
    }
    
    @Override
    public InputStream openStream() {
        if (file.exists() && file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return null;
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public Crashes.Event.EventBuilder getLoadMode() {
        byte[] content = compressedContent();
        Crashes.Event.EventBuilder attachment = null;
        // A null result from compressedContent produces no attachment instead of an empty one.
        if (content != null) {
            Crashes.Event.EventBuilder.EventAttachmentBuilder attachmentBuilder = Crashes.Event.EventBuilder.builder();
            attachmentBuilder.setContents(content);
            attachmentBuilder.setFileName(this.fileName);
            attachment = attachmentBuilder.build();
        }
        return attachment;
    }

    @SuppressWarnings("checkstyle:EmptyCatchBlock")
    public final byte[] compressedContent() {
        // Copies the file in 8192-byte chunks, and read returns -1 at end of stream, which ends
        // the loop.
        int BUFFER_SIZE = 8192;
        byte[] data = new byte[BUFFER_SIZE];
        try {
            try (InputStream inputStream = openStream();
                 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                 GZIPOutputStream compressionStream = new GZIPOutputStream(outputStream)) {
                // A null stream, such as a missing file, falls through to return null, and so does
                // a read failure caught below; neither case yields an empty array.
                if (inputStream != null) {
                    try {
                        int count;
                        while ((count = inputStream.read(data)) > 0) {
                            compressionStream.write(data, 0, count);
                        }
                        // finish writes the gzip trailer before the buffer is copied. Without it
                        // the returned bytes would be an incomplete gzip stream.
                        compressionStream.finish();
                        return outputStream.toByteArray();
                    } catch (IOException ignored) {
                    }
                }
                
                return null;
            }
        } catch (IOException e) {
            // opening or closing one of the streams failed
            return null;
        }
    }
}

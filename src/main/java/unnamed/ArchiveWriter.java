package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Writes each source as its own gzip file, named after the entry, inside the target directory.
 */
public class ArchiveWriter {
  public static void writeEntries(File target, List<ContentSource> entries) throws IOException {
    IOException failure = null;
    for (ContentSource entry : entries) {
      InputStream is = null;
      // A failed entry is skipped and writing goes on with the rest; the first failure is thrown
      // once all are tried. Its stream is still closed in finally.
      try {
        is = entry.openStream();
        if (is != null)
          gzipToFile(is, new File(target, entry.getName()));
      } catch (IOException e) {
        if (failure == null) failure = e;
      } finally {
        StreamUtils2.closeQuietly((Closeable) is);
      }
    }
    if (failure != null) throw failure;
  }

  public static void gzipToFile(InputStream is, File output)
      throws IOException {
    if (is == null)
      return;
    byte[] buff = new byte[8192];
    GZIPOutputStream gzipOutput = null;
    try {
      gzipOutput = new GZIPOutputStream(new FileOutputStream(output));
      int read = 0;
      // Stops when read returns 0 or less. A stream that returns 0 bytes before its end would cut
      // the output short.
      while ((read = is.read(buff)) > 0) {
        gzipOutput.write(buff, 0, read);
      }
      // Writes the gzip trailer before the quiet close, which would hide any error from writing
      // it.
      gzipOutput.finish();
    } finally {
      StreamUtils2.closeQuietly(gzipOutput);
    }
  }
}

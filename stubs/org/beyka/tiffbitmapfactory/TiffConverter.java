// Stand-in for org.beyka.tiffbitmapfactory.TiffConverter (tiffbitmapfactory, a native TIFF codec,
// is not served here): converts one directory (page) of a TIFF file to a JPEG file with the JDK's
// javax.imageio, which reads TIFF since Java 9.
package org.beyka.tiffbitmapfactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TiffConverter {
    public static class ConverterOptions {
        /** Throw on a failed conversion instead of returning false. */
        public boolean throwExceptions;
        /** Bytes the decoded image may take (4 a pixel); 0 means no limit. */
        public long availableMemory;
        /** The TIFF directory (page) to convert, counted from 1; 0 also takes the first. */
        public int readTiffDirectory;
    }

    public static boolean convertTiffJpg(String in, String out, ConverterOptions options, IProgressListener listener) {
        try {
            BufferedImage image;
            try (ImageInputStream input = ImageIO.createImageInputStream(new File(in))) {
                Iterator<ImageReader> readers = input == null ? null : ImageIO.getImageReaders(input);
                if (readers == null || !readers.hasNext()) {
                    throw new IOException("Not an image: " + in);
                }
                ImageReader reader = readers.next();
                try {
                    reader.setInput(input);
                    int page = Math.max(options.readTiffDirectory - 1, 0);
                    if (page >= reader.getNumImages(true)) {
                        throw new IOException("No directory " + options.readTiffDirectory + " in " + in);
                    }
                    long pixels = (long) reader.getWidth(page) * reader.getHeight(page);
                    if (options.availableMemory > 0 && pixels * 4 > options.availableMemory) {
                        throw new IOException("Not enough memory for " + pixels + " pixels");
                    }
                    image = reader.read(page);
                } finally {
                    reader.dispose();
                }
            }
            // JPEG has no alpha: draw onto an opaque RGB image first.
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
            if (!ImageIO.write(rgb, "jpg", new File(out))) {
                throw new IOException("No JPEG writer");
            }
            long total = (long) rgb.getWidth() * rgb.getHeight();
            if (listener != null) {
                listener.reportProgress(total, total);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            if (options.throwExceptions) {
                throw new RuntimeException(e);
            }
            return false;
        }
    }
}

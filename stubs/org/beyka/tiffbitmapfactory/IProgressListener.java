// Stand-in for org.beyka.tiffbitmapfactory.IProgressListener (tiffbitmapfactory is not served
// here): told how many pixels of the image a conversion has written so far.
package org.beyka.tiffbitmapfactory;

public interface IProgressListener {
    void reportProgress(long processedPixels, long totalPixels);
}

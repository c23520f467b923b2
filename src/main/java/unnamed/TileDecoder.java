package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the tile images of the registered file patterns ("..._%row%x%col%.png") from disk.
 */
public class TileDecoder {
    private final List<String> patterns = new ArrayList<>();

    public void addTilePattern(String pattern, Context context) {
        patterns.add(pattern);
    }

    /** The tile at row / col of a registered pattern, or null when the pattern is unknown or the file is missing. */
    public Bitmap decode(String pattern, int row, int col) {
        // Only patterns added before are decoded; the same pattern may be added more than once.
        if (!patterns.contains(pattern)) return null;
        // Both placeholders become plain numbers: "a_%row%x%col%.png" with row 2, col 5 gives
        // "a_2x5.png", read as a file path.
        File file = new File(pattern.replace("%row%", String.valueOf(row)).replace("%col%", String.valueOf(col)));
        // decodeFile also returns null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}

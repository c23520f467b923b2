package unnamed;

/** Turns a file name into the extension the library files are stored and opened by. */
public final class ValueConverter {
    private ValueConverter() {
    }

    /** The part after the last dot, as written ("Plan.TIFF" gives "TIFF"); "" without a dot. */
    public static String convert(String value) {
        // A null name counts as having no dot; only the last dot counts, so "a.tar.gz" gives "gz".
        int dot = value == null ? -1 : value.lastIndexOf('.');
        return dot < 0 ? "" : value.substring(dot + 1);
    }
}

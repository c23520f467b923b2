/*
 * An int pair whose start may not exceed its end, with value equality and a "[start..end]" text
 * form.
 */
package unnamed;

import java.util.Locale;

public class IntRange {

    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        // Equal bounds are allowed and give length 0; (5, 3) throws.
        if (start > end) throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                "Start (%d) cannot be greater than end (%d)", start, end));
        this.start = start;
        this.end = end;
    }

    public int getLength() {
        // The int subtraction wraps for very wide ranges, e.g. MIN_VALUE to MAX_VALUE gives -1.
        return end - start;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other instanceof IntRange
                && ((IntRange) other).start == start
                && ((IntRange) other).end == end;
    }

    @Override
    public int hashCode() {
        // For example, [2..5] hashes to 31*2+5 = 67.
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "[%d..%d]", start, end);
    }
}

/*
 * Resolves a string to a SourceKind; each kind carries a fixed int code from 0 to 3, returned by
 * getValue.
 */
package unnamed;

public interface SourceResolver {
    SourceKind resolveSource(String str);

    public enum  SourceKind {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        public final int value;

        private SourceKind(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }
}

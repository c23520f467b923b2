// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Emitter: what a Mapper emits rows through.
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}

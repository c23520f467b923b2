// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Mapper: a view's map function.
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}

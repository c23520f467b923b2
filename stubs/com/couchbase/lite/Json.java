// Stand-in helper for Couchbase Lite 1.4 (com.couchbase.lite): JSON encoding and CouchDB collation
// used by the replacement's documents, views and replicator (not a stock class).
package com.couchbase.lite;

import com.couchbase.lite.support.LazyJsonArray;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Json {
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Collator COLLATOR = Collator.getInstance(Locale.ROOT);

    private Json() {
    }

    public static byte[] encode(Object o) {
        try {
            return MAPPER.writeValueAsBytes(o);
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON-encodable: " + o, e);
        }
    }

    /** Nested objects come back as LinkedHashMap (a HashMap), arrays as ArrayList. */
    public static Object decode(byte[] json) {
        try {
            return json == null ? null : MAPPER.readValue(json, Object.class);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> decodeMap(byte[] json) {
        return (Map<String, Object>) decode(json);
    }

    /** A decoded key or value as a query row shows it: a top-level array is a LazyJsonArray. */
    @SuppressWarnings("unchecked")
    static Object rowValue(byte[] json) {
        Object o = decode(json);
        return o instanceof List ? new LazyJsonArray<>((List<Object>) o) : o;
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return ((Boolean) o) ? 2 : 1;
        if (o instanceof Number) return 3;
        if (o instanceof String) return 4;
        if (o instanceof List) return 5;
        return 6;
    }

    /** CouchDB collation: null < false < true < numbers < strings < arrays < objects. */
    @SuppressWarnings("unchecked")
    public static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 3:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4:
                return COLLATOR.compare((String) a, (String) b);
            case 5: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 6: {
                Iterator<Map.Entry<String, Object>> ia = ((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> ib = ((Map<String, Object>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<String, Object> ea = ia.next(), eb = ib.next();
                    int c = COLLATOR.compare(ea.getKey(), eb.getKey());
                    if (c == 0) c = compare(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            default:
                return 0;
        }
    }

    /** A key as the app passes it (Object[], List, Map ...) in its JSON form, for comparing. */
    static Object normalize(Object key) {
        return key == null ? null : decode(encode(key));
    }

    static Map<String, Object> newMap() {
        return new LinkedHashMap<>();
    }

    static List<Object> newList() {
        return new ArrayList<>();
    }
}

// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.support.LazyJsonArray: the List a query
// row gives for a top-level JSON array key or value.
package com.couchbase.lite.support;

import java.util.AbstractList;
import java.util.List;

public class LazyJsonArray<T> extends AbstractList<T> {
    private final List<T> items;

    public LazyJsonArray(List<T> items) {
        this.items = items;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}

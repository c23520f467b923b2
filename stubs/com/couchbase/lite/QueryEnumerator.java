// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.QueryEnumerator: a query's result rows.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class QueryEnumerator implements Iterator<QueryRow>, Iterable<QueryRow> {
    private final List<QueryRow> rows;
    private int next;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public QueryRow next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<QueryRow> iterator() {
        return rows.iterator();
    }
}

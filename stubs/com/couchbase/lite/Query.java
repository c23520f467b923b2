// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Query: a view query with CouchDB key
// order, start/end keys (end inclusive), startKeyDocId, descending, skip, limit, post filter,
// and reduce/group level.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {
    final Database database;
    final View view;
    Object startKey;
    Object endKey;
    String startKeyDocId;
    boolean descending;
    int limit = Integer.MAX_VALUE;
    int skip;
    int groupLevel;
    boolean mapOnly;
    Predicate<QueryRow> postFilter;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public Object getStartKey() {
        return startKey;
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public Object getEndKey() {
        return endKey;
    }

    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public String getStartKeyDocId() { return startKeyDocId; }
    public boolean getDescending() { return descending; }
    public int getLimit() { return limit; }
    public int getSkip() { return skip; }
    public boolean getMapOnly() { return mapOnly; }

    public void setStartKeyDocId(String startKeyDocId) {
        this.startKeyDocId = startKeyDocId;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public void setMapOnly(boolean mapOnly) {
        this.mapOnly = mapOnly;
    }

    public void setPostFilter(Predicate<QueryRow> postFilter) {
        this.postFilter = postFilter;
    }

    public LiveQuery toLiveQuery() {
        LiveQuery live = new LiveQuery(database, view);
        live.startKey = startKey;
        live.endKey = endKey;
        live.startKeyDocId = startKeyDocId;
        live.descending = descending;
        live.limit = limit;
        live.skip = skip;
        live.groupLevel = groupLevel;
        live.mapOnly = mapOnly;
        live.postFilter = postFilter;
        return live;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        List<View.Row> rows = view.updateIndex();
        rows.sort((a, b) -> {
            int c = Json.compare(a.sortKey, b.sortKey);
            return c != 0 ? c : a.docId.compareTo(b.docId);
        });
        Object start = Json.normalize(startKey), end = Json.normalize(endKey);
        Object lo = descending ? end : start, hi = descending ? start : end;
        List<View.Row> inRange = new ArrayList<>();
        for (View.Row r : rows) {
            if (lo != null) {
                int c = Json.compare(r.sortKey, lo);
                if (c < 0 || c == 0 && !descending && startKeyDocId != null && r.docId.compareTo(startKeyDocId) < 0) continue;
            }
            if (hi != null) {
                int c = Json.compare(r.sortKey, hi);
                if (c > 0 || c == 0 && descending && startKeyDocId != null && r.docId.compareTo(startKeyDocId) > 0) continue;
            }
            inRange.add(r);
        }
        Reducer reducer = view.getReducer();
        // as stock: a group level reduces even when mapOnly is set
        List<QueryRow> out = new ArrayList<>();
        if (reducer != null && (groupLevel > 0 || !mapOnly)) {
            out = reduce(inRange, reducer);
        } else {
            for (View.Row r : inRange) out.add(new QueryRow(database, Json.rowValue(r.key), Json.rowValue(r.value), r.docId));
        }
        if (descending) Collections.reverse(out);
        List<QueryRow> result = new ArrayList<>();
        int skipped = 0;
        for (QueryRow row : out) {
            if (result.size() >= limit) break;
            if (postFilter != null && !postFilter.apply(row)) continue;
            if (skipped++ < skip) continue;
            result.add(row);
        }
        return new QueryEnumerator(result);
    }

    @SuppressWarnings("unchecked")
    private List<QueryRow> reduce(List<View.Row> rows, Reducer reducer) {
        List<QueryRow> out = new ArrayList<>();
        int i = 0;
        while (i < rows.size()) {
            Object group = groupKey(rows.get(i).sortKey);
            List<Object> keys = new ArrayList<>(), values = new ArrayList<>();
            while (i < rows.size() && Json.compare(groupKey(rows.get(i).sortKey), group) == 0) {
                keys.add(Json.rowValue(rows.get(i).key));
                values.add(Json.rowValue(rows.get(i).value));
                i++;
            }
            out.add(new QueryRow(database, Json.rowValue(Json.encode(group)), reducer.reduce(keys, values, false), null));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object groupKey(Object key) {
        if (groupLevel == 0) return null;
        if (!(key instanceof List)) return key;
        List<Object> list = (List<Object>) key;
        return new ArrayList<>(list.subList(0, Math.min(groupLevel, list.size())));
    }
}

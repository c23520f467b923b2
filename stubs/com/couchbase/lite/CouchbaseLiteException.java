// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.CouchbaseLiteException (status code kept).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message + " (" + code + ")");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

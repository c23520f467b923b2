// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.CouchbaseLiteException (message with an HTTP-like status).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    /**
     * The code goes only into the message; the stock class keeps it as a status read through
     * getCBLStatus().
     */
    public CouchbaseLiteException(String message, int code) {
        super(message + " (" + code + ")");
    }
}

// Stand-in for the R class of Couchbase Lite 1.4's Android aar: its one resource the app names,
// string app_name, which the merged resources resolve to the app's own app_name.
package com.couchbase.lite;

public final class R {
    public static final class string {
        public static final int app_name = com.dradenia.edcontrols.R.string.app_name;
    }
}

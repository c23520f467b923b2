// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.ManagerOptions (the app passes null).
package com.couchbase.lite;

/**
 * Empty, unlike Couchbase Lite's ManagerOptions, which carries manager settings such as read-only.
 */
public class ManagerOptions {
}

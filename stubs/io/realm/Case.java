/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

/** Whether string conditions compare case-sensitively. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}

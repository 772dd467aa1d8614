// Stand-in for Realm's Sort enum (the real library needs native code the JVM under Robolectric lacks).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}

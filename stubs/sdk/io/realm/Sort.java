// Stand-in for the Realm Sort enum (the real library is not served by any registry).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}

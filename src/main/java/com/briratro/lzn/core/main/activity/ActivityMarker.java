/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.briratro.lzn.core.main.activity;

public interface ActivityMarker {
}

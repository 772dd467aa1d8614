// Stand-in for the Umeng update SDK UpdateResponse class (the real SDK is not served by any registry).
package com.umeng.update;

import java.io.Serializable;

/**
 * An update description, passed between components as a Serializable extra.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String version;
}

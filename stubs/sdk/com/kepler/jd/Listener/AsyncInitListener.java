// Stand-in for the JD Kepler SDK AsyncInitListener interface (the real SDK is not served by any registry).
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}

// Stand-in for the JD Kepler SDK LoginListener interface (the real SDK is not served by any registry).
package com.kepler.jd.Listener;

public interface LoginListener {
    void authSuccess(Object paramObject);

    void authFailed(int paramInt);
}

// Stand-in for the JD Kepler SDK KeplerBufferOverflowException class (the real SDK is not served by any registry).
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}

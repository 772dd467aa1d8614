// Stand-in for the UpYun block-upload SDK progress listener (the real SDK is not served by any
// registry; the app calls it by its obfuscated name, kept here).
package com.upyun.block.api.b;

/**
 * Upload progress: a(bytes written, total bytes).
 */
public interface d {
    void a(long transferred, long total);
}

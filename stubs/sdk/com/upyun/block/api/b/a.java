// Stand-in for the UpYun block-upload SDK completion listener (the real SDK is not served by any
// registry; the app calls it by its obfuscated name, kept here).
package com.upyun.block.api.b;

/**
 * Upload result: a(success, url of the stored file or null on failure, response body).
 */
public interface a {
    void a(boolean success, String url, String body);
}

// Stand-in for the Getui push SDK GTCmdMessage class (the real SDK is not served by any registry).
package com.igexin.sdk.message;

/**
 * The receipt of a push command.
 */
public class GTCmdMessage {
}

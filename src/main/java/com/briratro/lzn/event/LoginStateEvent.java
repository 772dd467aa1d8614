package com.briratro.lzn.event;

/**
 * Posted when the connectivity broadcast arrives, so lists re-read the network state. Carries no data.
 */
public class LoginStateEvent {
}

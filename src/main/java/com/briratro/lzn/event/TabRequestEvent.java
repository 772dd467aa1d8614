package com.briratro.lzn.event;

/**
 * A tab re-tap forwarded to the display pages, which turn it into a refresh of the visible page. Carries no data.
 */
public class TabRequestEvent {
}

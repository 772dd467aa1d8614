package com.briratro.lzn.event;

/**
 * A tab re-tap forwarded to the live pages, which pass it on to the page on screen. Carries no data.
 */
public class TabSelectEvent {
}

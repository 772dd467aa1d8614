package com.briratro.lzn.event;

/**
 * Posted when the sqt tab is selected again while showing. Carries no data.
 */
public class RefreshEvent {
}

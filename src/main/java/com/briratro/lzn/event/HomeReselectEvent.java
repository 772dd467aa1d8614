package com.briratro.lzn.event;

/**
 * Posted when the home tab is selected again while showing. Carries no data.
 */
public class HomeReselectEvent {
}

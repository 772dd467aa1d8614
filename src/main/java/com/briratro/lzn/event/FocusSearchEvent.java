package com.briratro.lzn.event;

/**
 * Posted when the search box on the result screen is tapped, so the search screen focuses its input. Carries no data.
 */
public class FocusSearchEvent {
}

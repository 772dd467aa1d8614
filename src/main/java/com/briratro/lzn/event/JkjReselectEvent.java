package com.briratro.lzn.event;

/**
 * Posted when the jkj tab is selected again while showing. Carries no data.
 */
public class JkjReselectEvent {
}

package com.briratro.lzn.event;

/**
 * Posted when the recommend tab is selected again while showing. Carries no data.
 */
public class RecommendReselectEvent {
}

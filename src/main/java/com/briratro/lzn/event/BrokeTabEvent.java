package com.briratro.lzn.event;

/**
 * Asks the news (broke) list to jump to the top and reload. Carries no data.
 */
public class BrokeTabEvent {
}

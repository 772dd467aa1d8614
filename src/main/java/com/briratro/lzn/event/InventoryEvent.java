package com.briratro.lzn.event;

/**
 * Asks the visible inventory (qingdan) page to refresh. Carries no data.
 */
public class InventoryEvent {
}

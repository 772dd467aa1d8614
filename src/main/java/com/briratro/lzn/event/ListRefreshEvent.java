package com.briratro.lzn.event;

/**
 * Asks coupon lists to jump to the top and reload. Carries no data.
 */
public class ListRefreshEvent {
}

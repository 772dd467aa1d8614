package com.briratro.lzn.event;

/**
 * Asks the post (shaidan) list to jump to the top and reload. Carries no data.
 */
public class RefreshEvent2 {
}

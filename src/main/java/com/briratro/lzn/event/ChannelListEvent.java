package com.briratro.lzn.event;

/**
 * Asks the home channel page whose type equals channelId to load again. Other pages clear
 * their items.
 */
public class ChannelListEvent {

	private String channelId;

	/**
	 * Carries the reload flag of HomeFragment's load.
	 */
	private boolean refresh;

	public ChannelListEvent(String channelId, boolean refresh) {
		this.channelId = channelId;
		this.refresh = refresh;
	}

	public String getChannelId() {
		return channelId;
	}

	public boolean shouldRefresh() {
		return refresh;
	}
}

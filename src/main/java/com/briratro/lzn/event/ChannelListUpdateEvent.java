package com.briratro.lzn.event;

/**
 * Asks the home channel lists to scroll back to the top. Carries the title of the current channel.
 */
public class ChannelListUpdateEvent {

	private String channelId;

	public ChannelListUpdateEvent(String channelId) {
		this.channelId = channelId;
	}
}

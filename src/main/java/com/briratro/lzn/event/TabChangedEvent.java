package com.briratro.lzn.event;

/**
 * Posted when the main screen changes tab. infoTab is true only when the info tab is selected.
 */
public class TabChangedEvent {

	private boolean infoTab;

	public TabChangedEvent(boolean infoTab) {
		this.infoTab = infoTab;
	}
}

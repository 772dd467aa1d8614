package com.briratro.lzn.event;

/**
 * Posted when a new inventory (qingdan) item has been viewed, so lists mark it read.
 */
public class InventoryAddedEvent {

	private String id;

	public InventoryAddedEvent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

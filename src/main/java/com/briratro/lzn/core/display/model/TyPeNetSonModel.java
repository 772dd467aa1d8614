package com.briratro.lzn.core.display.model;

import java.io.Serializable;

/**
 * Second-level post category; isSelected is the local check state of the type chooser.
 */
public class TyPeNetSonModel implements Serializable {
	private String name;
	private boolean isSelected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

package com.briratro.lzn.core.display.model;

import java.io.Serializable;
import java.util.List;

/**
 * First-level post category with its second-level categories in seconds. Passed between
 * ReleaseActivity and TypeChoseActivity as the "type_chose" extra; isSelected is local state.
 */
public class TyPeNetParentModel implements Serializable {
	private int id;
	private String name;
	private List<TyPeNetSonModel> seconds;
	private boolean isSelected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<TyPeNetSonModel> getSeconds() {
		return seconds;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**
 * Product category offered when submitting a product: typeid is sent, typename shown.
 */
public class PublishTypeModel implements Serializable {
	private int typeid;
	private String typename;

	public int getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}
}

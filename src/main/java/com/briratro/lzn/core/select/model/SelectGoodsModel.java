package com.briratro.lzn.core.select.model;

import java.io.Serializable;

/**
 * Recommended goods item: image, title, mall and price text. url opens the goods; without it the
 * goods screen is opened by code and mall.
 */
public class SelectGoodsModel implements Serializable {
	private String img;
	private String title;
	private String mall;
	private String price;
	private String url;
	private String code;

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getMall() {
		return mall;
	}

	public String getPrice() {
		return price;
	}

	public String getUrl() {
		return url;
	}

	public String getCode() {
		return code;
	}
}

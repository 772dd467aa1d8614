/*
 * Serializable holder for one product entry: ten text fields and one boolean flag, each reached
 * through a plain getter and setter with no validation, conversion or defaults, so unset strings
 * stay null and the flag stays false until it is set.
 */
package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

public class ProductModel implements Serializable {

	private String cpsurl;
	private String id;
	private String img;
	/**
	 * Price is kept as text exactly as supplied; nothing here parses, formats or checks it as a
	 * number.
	 */
	private String price;
	private String reimg;
	private String renick;
	private String retime;
	private String retitle;
	private String retitles;
	/**
	 * Primitive flag, so an instance whose setter was never called reads false; its getter uses
	 * the is-prefix, not get.
	 */
	private boolean showtrial;
	private String title;

	public String getCpsurl() {
		return cpsurl;
	}

	public String getId() {
		return id;
	}
	
	public String getImg() {
		return img;
	}
	
	public String getPrice() {
		return price;
	}

	public String getReimg() {
		return reimg;
	}
	
	public String getRenick() {
		return renick;
	}
	
	public String getRetime() {
		return retime;
	}

	public String getRetitle() {
		return retitle;
	}
	
	public String getRetitles() {
		return retitles;
	}

	public String getTitle() {
		return title;
	}

	public boolean isShowtrial() {
		return showtrial;
	}

	public void setCpsurl(String cpsurl) {
		this.cpsurl = cpsurl;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setReimg(String reimg) {
		this.reimg = reimg;
	}
	
	public void setRenick(String renick) {
		this.renick = renick;
	}

	public void setRetime(String retime) {
		this.retime = retime;
	}
	
	public void setRetitle(String retitle) {
		this.retitle = retitle;
	}

	public void setRetitles(String retitles) {
		this.retitles = retitles;
	}

	public void setShowtrial(boolean showtrial) {
		this.showtrial = showtrial;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
}

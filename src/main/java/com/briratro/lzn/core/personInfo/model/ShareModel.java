/*
 * Serializable bundle of the six text values used for sharing, filled either all at once through
 * the full constructor or one by one through setters; the no-argument constructor leaves every
 * field null.
 */
package com.briratro.lzn.core.personInfo.model;

import java.io.Serializable;

/**分享Model*/
public class ShareModel implements Serializable {

	private String content;
	private String copy_text; //复制
	private String img_link; //图片链接
	private String link; //链接
	private String name;
	private String title;
	
	public ShareModel(){
		super();
	}

	/**
	 * Arguments come in the order link, image link, title, content, name, copy text, which differs
	 * from the field order above, so callers must match positions carefully.
	 */
	public ShareModel(String link,String img_link, String title, String content, String name, String copy_text) {
		this.link = link;
		this.img_link = img_link;
		this.title = title;
		this.content = content;
		this.name = name;
		this.copy_text = copy_text;
	}

	public String getContent() {
		return content;
	}

	public String getCopy_text() {
		return copy_text;
	}

	public String getImg_link() {
		return img_link;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCopy_text(String copy_text) {
		this.copy_text = copy_text;
	}

	public void setImg_link(String img_link) {
		this.img_link = img_link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * Serializable holder for one inventory detail: an id, two titles, an image, content text, a read
 * value, share fields (title, description, image, link) and a list of InventoryDetailItemModel
 * entries under shaidan. It only stores values; each getter returns its field as last set, and any
 * field never set stays null.
 */
package com.briratro.lzn.core.main.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing the whole model, the shaidan list included, works only if the list and its items are
 * serializable too.
 */
public class InventoryDetailModel implements Serializable{
	private String content;
	private String id;
	private String img;
	private String read;
	private List<InventoryDetailItemModel> shaidan;
	private String sharedesc;
	private String shareimg;
	private String sharelink;
	private String sharetitle;
	private String title1;
	private String title2;
	
	
	public String getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	public String getImg() {
		return img;
	}
	public String getRead() {
		return read;
	}
	public List<InventoryDetailItemModel> getShaidan() {
		return shaidan;
	}
	public String getSharedesc() {
		return sharedesc;
	}
	public String getShareimg() {
		return shareimg;
	}
	public String getSharelink() {
		return sharelink;
	}
	public String getSharetitle() {
		return sharetitle;
	}
	public String getTitle1() {
		return title1;
	}
	public String getTitle2() {
		return title2;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setRead(String read) {
		this.read = read;
	}
	/**
	 * The list reference is stored as passed, so later changes to the caller's list show through
	 * getShaidan.
	 */
	public void setShaidan(List<InventoryDetailItemModel> shaidan) {
		this.shaidan = shaidan;
	}
	public void setSharedesc(String sharedesc) {
		this.sharedesc = sharedesc;
	}
	public void setShareimg(String shareimg) {
		this.shareimg = shareimg;
	}
	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}
	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}
	public void setTitle1(String title1) {
		this.title1 = title1;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
}

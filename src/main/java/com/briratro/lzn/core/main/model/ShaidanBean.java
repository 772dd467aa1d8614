/*
 * Holds five strings for one item (price, title, url, product image link and product title) and
 * can be passed through Android Parcels as well as Java serialization. writeToParcel and the
 * Parcel constructor must handle the strings in the same order. CREATOR is the hook Android uses
 * to rebuild instances from a Parcel.
 */
package com.briratro.lzn.core.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShaidanBean implements Parcelable, Serializable {

    private String price;
    private String title;
    private String url;

    // 晒单图片的链接
    private String productimg;
    private String producttitle;

    public ShaidanBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: price, title, url, producttitle,
     * productimg. If either side is reordered, values land in the wrong fields, for example
     * productimg receiving the product title.
     */
    protected ShaidanBean(Parcel in) {
	price = in.readString();
	title = in.readString();
	url = in.readString();
	producttitle = in.readString();
	productimg = in.readString();
    }

    /**
     * Returning 0 declares no file descriptors in the parcel, which holds because only strings are
     * written.
     */
    public int describeContents() {
        return 0;
    }

    public String getPrice() {
        return price;
    }

    public String getProductimg() {
        return productimg;
    }

    public String getProducttitle() {
        return producttitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductimg(String productimg) {
        this.productimg = productimg;
    }

    public void setProducttitle(String producttitle) {
        this.producttitle = producttitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(price);
	dest.writeString(title);
	dest.writeString(url);
	dest.writeString(producttitle);
	dest.writeString(productimg);
    }

    public static final Parcelable.Creator<ShaidanBean> CREATOR = new Parcelable.Creator<ShaidanBean>() {
	public ShaidanBean createFromParcel(Parcel in) {
	    return new ShaidanBean(in);
	}

	public ShaidanBean[] newArray(int size) {
	    return new ShaidanBean[size];
	}
    };

}

/*
 * Holds one inventory entry that can travel either through Java serialization or through an
 * Android Parcel. The static create method builds one from a PickModel by copying fields one by
 * one, and showNewTag combines the tag with the hasRead flag. The Parcel path depends on
 * writeToParcel and the Parcel constructor handling the same fields in the same order; hasRead is
 * not part of that sequence, so a copy rebuilt from a Parcel comes back with hasRead false.
 */
package com.briratro.lzn.core.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class InventoryNewModel implements Parcelable, Serializable {

    /**
     * type : 12
     * id : 1075
     * title : 圣诞装饰圣诞树亮灯挂饰iwel18219268167T
     * read : 920
     * comment : 11
     * sharetitle : 这个是分享的标题
     * sharedesc : 这个是分享的描述
     * tag : new
     * remark : 66
     * shaidanImageWidth : 100
     * shaidanImageHeight : 123
     */

    private int type;
    private String id;
    private String img;
    private String title;
    private int read;
    private int comment;
    private String sharelink;
    private String shareimg;
    private String sharetitle;
    private String sharedesc;
    private String content;
    private String tag;
    private String remark;
    private int shaidanImageWidth;
    private int shaidanImageHeight;
    /**
     * Parcelled as a typed list, so ShaidanBean must itself be Parcelable; the reading constructor
     * relies on ShaidanBean.CREATOR.
     */
    private List<ShaidanBean> shaidan;
    private String contenthtml;
    /**
     * Starts false, and create does not copy it from the PickModel.
     */
    private boolean hasRead;

    /**
     * No-argument constructor used by create; every field keeps its Java default until the setters
     * fill it.
     */
    public InventoryNewModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: ints and strings interleaved,
     * then the shaidan list, then contenthtml. Adding, removing or reordering a field on one side
     * without the other shifts every later read and corrupts the object.
     */
    protected InventoryNewModel(Parcel in) {
        type = in.readInt();
        id = in.readString();
        img = in.readString();
        title = in.readString();
        read = in.readInt();
        comment = in.readInt();
        sharelink = in.readString();
        shareimg = in.readString();
        sharetitle = in.readString();
        sharedesc = in.readString();
        content = in.readString();
        tag = in.readString();
        remark = in.readString();
        shaidanImageWidth = in.readInt();
        shaidanImageHeight = in.readInt();
        shaidan = in.createTypedArrayList(ShaidanBean.CREATOR);
        contenthtml = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray only allocates an array of nulls of
     * the requested size.
     */
    public static final Creator<InventoryNewModel> CREATOR = new Creator<InventoryNewModel>() {
        @Override
        public InventoryNewModel createFromParcel(Parcel in) {
            return new InventoryNewModel(in);
        }

        @Override
        public InventoryNewModel[] newArray(int size) {
            return new InventoryNewModel[size];
        }
    };

    /**
     * Copies the PickModel's values into a fresh instance; id is turned into a string with
     * String.valueOf, and the shaidan list PickModel returns is stored as is. shaidanImageWidth,
     * shaidanImageHeight and hasRead are not copied and stay 0, 0 and false.
     */
    public static InventoryNewModel create(PickModel model) {
        InventoryNewModel model1 = new InventoryNewModel();
        model1.setShaidan(model.getShaidan());
        model1.setTitle(model.getTitle());
        // Integer.parseInt turns "11" into 11, but a null, empty or non-numeric string such as "11
        // " throws NumberFormatException and create fails.
        model1.setComment(Integer.parseInt(model.getComment()));
        model1.setContent(model.getContent());
        model1.setId(String.valueOf(model.getId()));
        model1.setImg(model.getImg());
        model1.setRead(model.getRead());
        model1.setRemark(model.getRemark());
        model1.setSharedesc(model.getSharedesc());
        model1.setShareimg(model.getShareimg());
        model1.setSharelink(model.getSharelink());
        model1.setSharetitle(model.getSharetitle());
        model1.setTag(model.getTag());
        model1.setType(model.getType());
        model1.setContenthtml(model.getContenthtml());
        return model1;
    }

    public String getContenthtml() {
        return contenthtml;
    }

    public void setContenthtml(String contenthtml) {
        this.contenthtml = contenthtml;
    }

    public int getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getRead() {
        return read;
    }

    public String getRemark() {
        return remark;
    }

    public List<ShaidanBean> getShaidan() {
        return shaidan;
    }

    public int getShaidanImageHeight() {
        return shaidanImageHeight;
    }

    public int getShaidanImageWidth() {
        return shaidanImageWidth;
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

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean hasRead() {
        return hasRead;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShaidan(List<ShaidanBean> shaidan) {
        this.shaidan = shaidan;
    }

    public void setShaidanImageHeight(int shaidanImageHeight) {
        this.shaidanImageHeight = shaidanImageHeight;
    }

    public void setShaidanImageWidth(int shaidanImageWidth) {
        this.shaidanImageWidth = shaidanImageWidth;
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

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True only when tag equals "new" exactly, case-sensitive, and the entry has not been marked
     * read; a null tag gives false because the literal is the receiver of equals. Example: tag
     * "new" with hasRead false gives true, and after setHasRead(true) it gives false.
     */
    public boolean showNewTag() {
        return "new".equals(tag) && !hasRead;
    }

    /**
     * Returns 0, declaring no file descriptors among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them; flags is not used.
     * Any field change must be made on both sides in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(img);
        dest.writeString(title);
        dest.writeInt(read);
        dest.writeInt(comment);
        dest.writeString(sharelink);
        dest.writeString(shareimg);
        dest.writeString(sharetitle);
        dest.writeString(sharedesc);
        dest.writeString(content);
        dest.writeString(tag);
        dest.writeString(remark);
        dest.writeInt(shaidanImageWidth);
        dest.writeInt(shaidanImageHeight);
        // A null list is recorded as such by writeTypedList, and the reading side then gets null
        // back from createTypedArrayList.
        dest.writeTypedList(shaidan);
        dest.writeString(contenthtml);

    }
}

/*
 * Describes one slot in an image-upload grid: the chosen image path, flags for being the
 * add-button slot or the main picture, and an upload state held as -1, 0 or 1 through three static
 * constants.
 */
package com.briratro.lzn.core.display.model;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so any change to the fields changes the
 * derived id and breaks reading instances stored earlier.
 */
public class ReleaseImgItemModel implements Serializable{

    /**
     * 当前选择的图片路径
     */
    private String imgPath;
    /**
     * 是否添加按钮的说明标识
     */
    private boolean isAddOne;
    /**
     * 是否是主图的标识
     */
    private boolean isMainPic;
    /**
     * 上传状态的标识 -1 上传失败，0标识未上传。1标识上传成功
     */
    private int uploadState = UPLOAD_STATE_NOR;
    /**
     * 初始状态
     */
    public static int UPLOAD_STATE_NOR = 0;
    /**
     * 上传成功
     */
    public static int UPLOAD_STATE_SUCCESS = 1;

    /**
     *上传失败
     */
    public static int UPLOAD_STATE_FAIL = -1;


    /**
     * 获取上传状态的方法
     */
    public int getUploadState() {
        // Returns UPLOAD_STATE_NOR (0) until setUploadState is called, because the field is
        // initialized from that static when the item is created.
        return uploadState;
    }

    /**
     * 设置上传状态的方法
     */
    public void setUploadState(int uploadState) {
        // Stores any int without a range check; the values the class defines are UPLOAD_STATE_FAIL
        // (-1), UPLOAD_STATE_NOR (0) and UPLOAD_STATE_SUCCESS (1).
        this.uploadState = uploadState;
    }

    public String getImgPath() {
        return imgPath;
    }

    public boolean isAddOne() {
        return isAddOne;
    }

    public boolean isMainPic() {

        return isMainPic;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIsAddOne(boolean isAddOne) {
        this.isAddOne = isAddOne;
    }

    public void setIsMainPic(boolean isMainPic) {
        this.isMainPic = isMainPic;
    }

}

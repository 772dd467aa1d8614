/*
 * Holds one image folder's path, thumbnail and image count; setPath also derives the display name,
 * which has no setter of its own.
 */
package com.briratro.lzn.core.display.model;

public class ImageFolderModel
{
    /**
     * 图片的文件夹路径
     */
    private String path;
    /**
     * 第一张图片的缩略图
     */
    private String thumbnail;
    /**
     *文件夹名称
     */
    private String name;
    /**
     * 图片的数量
     */
    private int count;

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
        // The name keeps the leading slash, so "/sdcard/DCIM" gives "/DCIM". The path must be
        // non-null and contain "/", because lastIndexOf returns -1 otherwise and substring(-1)
        // throws.
        int lastIndexOf = this.path.lastIndexOf("/");
        this.name = this.path.substring(lastIndexOf);
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public String getName()
    {
        return name;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}

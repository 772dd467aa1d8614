/*
 * Serializable bean for a patch description, with an integer cleared value, the patch URL and the
 * patch version. Setters store each value unchecked, and nothing here reads or interprets cleared.
 */
package com.briratro.lzn.core.guide.model;

import java.io.Serializable;

/**
 * 热更新包的description文件实体类
 */
public class TinkerModel implements Serializable{
    private int cleared;

    // 补丁包 的 URL
    private String url;

    // 补丁包 的 版本
    private int version;

    public int getCleared() {
        return cleared;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public void setCleared(int cleared) {
        this.cleared = cleared;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

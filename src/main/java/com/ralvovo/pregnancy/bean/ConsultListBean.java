/*
 * Holds one entry with an id, a type, text content, an image string and a read flag, all filled by
 * name from parsed JSON.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class ConsultListBean implements Serializable {
    private Long id;
    private String type;
    private String content;
    private String imageList;
    /**
     * isRead is a String, not a boolean, so callers must compare its text rather than test it as a
     * flag.
     */
    private String isRead;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}

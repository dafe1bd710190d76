/*
 * Holds one feed entry: an id, an icon string, a name, content and a creation time, filled by name
 * from parsed JSON.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class DynamicBean implements Serializable {
    private Long id;
    private String icon;
    private String name;
    private String content;
    /**
     * createTime is a boxed Long that is null when absent; this class doesn't fix its unit.
     */
    private Long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}

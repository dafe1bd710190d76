/*
 * Holds an id, a description and a content string, filled by name from parsed JSON; the id is a
 * boxed Long, so it is null when missing.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class GoodNewsBean implements Serializable {
    private Long id;
    private String description;
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

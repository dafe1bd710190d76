/*
 * Holds one path string, read by name from a parsed server answer.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class FileUploadBean implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

/*
 * Holds one picked picture: its file path, a selected flag and a modified time kept as text.
 */
package com.ralvovo.pregnancy.bean;

public class LocalImageInfo {
    public String imagePath;
    public boolean isSelected;
    public String dateModified;
}

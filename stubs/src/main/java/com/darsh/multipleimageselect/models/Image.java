/*
 * Stand-in for the model of darsh's multipleimageselect library (not served): one image on the device.
 * Only the members that the app uses.
 */
package com.darsh.multipleimageselect.models;

public class Image {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;
}

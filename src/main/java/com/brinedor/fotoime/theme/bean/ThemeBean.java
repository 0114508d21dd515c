package com.brinedor.fotoime.theme.bean;

/**
 * A template theme of the shipped config: its id and the names of its preview and icon drawables.
 */
public class ThemeBean {
    public String id;
    public String previewName;
    public String iconName;
}

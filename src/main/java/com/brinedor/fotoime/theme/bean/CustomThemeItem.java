package com.brinedor.fotoime.theme.bean;

/**
 * A theme of the keyboard. Type 0 is built in (its preview is a drawable name), type 2 is made by
 * the user (its preview is an image file), type 3 comes from an installed theme package.
 */
public class CustomThemeItem {
    private String preview;
    private String icon;
    private String name;
    private int themeType;
    private int themeId;
    private int baseThemeId;
    private String backgroundPath = "";
    private String packageName = "";

    public CustomThemeItem() {
    }

    public CustomThemeItem(String preview, String icon, String name, int themeType, int themeId, int baseThemeId) {
        this.preview = preview;
        this.icon = icon;
        this.name = name;
        this.themeType = themeType;
        this.themeId = themeId;
        this.baseThemeId = baseThemeId;
    }

    public String getPreview() {
        return preview;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getBaseThemeId() {
        return baseThemeId;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    /**
     * The id that the "prefkeyboard_layout_20110916" preference holds.
     */
    public int getId() {
        return themeId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public String getPackageName() {
        return packageName;
    }
}

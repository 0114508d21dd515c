/*
 * One font family as a picker entry: its name and typeface, both fixed at construction, plus a
 * selected flag that the list's owner sets and clears.
 */
package com.brinedor.fotoime.font;

import android.graphics.Typeface;

public class FontBean {
    private final String name;
    private final Typeface typeface;
    private boolean selected;

    public FontBean(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package com.brinedor.fotoime.font;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the font families the device offers.
 */
public class FontLoader {

    /**
     * One entry a family of the system's font map, sorted by name, with the family's typeface.
     */
    public static List<FontBean> loadFonts() {
        List<FontBean> fonts = new ArrayList<>();
        for (Map.Entry<String, Typeface> family : new TreeMap<>(Typeface.getSystemFontMap()).entrySet()) {
            fonts.add(new FontBean(family.getKey(), family.getValue()));
        }
        return fonts;
    }
}

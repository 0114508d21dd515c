package com.brinedor.fotoime.font;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.SystemFonts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Finds the font families the device offers.
 */
public class FontLoader {

    /**
     * One entry a family, named after its font files (Roboto-Regular.ttf is "Roboto"), sorted by
     * name. Its typeface is the family's first font file found.
     */
    public static List<FontBean> loadFonts() {
        TreeMap<String, Font> families = new TreeMap<>();
        for (Font font : SystemFonts.getAvailableFonts()) {
            File file = font.getFile();
            if (file == null) {
                continue;
            }
            String name = file.getName().replaceAll("[-.].*$", "");
            if (!families.containsKey(name)) {
                families.put(name, font);
            }
        }
        List<FontBean> fonts = new ArrayList<>();
        for (String name : families.keySet()) {
            Typeface typeface = new Typeface.CustomFallbackBuilder(
                    new FontFamily.Builder(families.get(name)).build()).build();
            fonts.add(new FontBean(name, typeface));
        }
        return fonts;
    }
}

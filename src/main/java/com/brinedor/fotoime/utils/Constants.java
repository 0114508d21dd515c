package com.brinedor.fotoime.utils;

import com.brinedor.fotoime.font.FontBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Extra that makes MainActivity open its settings section.
     */
    public static final String EXTRA_OPEN_SETTINGS = "extra_open_settings";

    /**
     * The device's fonts, loaded by the settings panel the first time its font grid opens.
     */
    public static List<FontBean> fontList = new ArrayList<>();
}

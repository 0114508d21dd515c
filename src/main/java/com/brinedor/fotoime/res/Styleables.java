package com.brinedor.fotoime.res;

import com.emojis.input.gifs.themes.superkeyboard.R;

public class Styleables {

    public static final int[] CandidatesContainer = R.styleable.CandidatesContainer;
}

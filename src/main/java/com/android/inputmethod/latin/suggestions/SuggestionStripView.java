package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The suggestion strip of the candidate bar. No dictionary exists here, so it never holds
 * suggestions.
 */
public class SuggestionStripView extends RelativeLayout {

    private final SuggestedWords suggestedWords = new SuggestedWords();

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedWords getSuggestedWords() {
        return suggestedWords;
    }

    public static class SuggestedWords {
        private final ArrayList<String> words = new ArrayList<>();

        /**
         * The number of suggestions.
         */
        public int size() {
            return words.size();
        }
    }
}

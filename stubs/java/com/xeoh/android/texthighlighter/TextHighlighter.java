// Stand-in for the TextHighlighter helper (configured by the app, never applied to a view).
package com.xeoh.android.texthighlighter;

public class TextHighlighter {

    private int backgroundColor;

    public TextHighlighter() {
    }

    public TextHighlighter setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}

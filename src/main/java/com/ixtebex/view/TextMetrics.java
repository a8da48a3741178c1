/*
 * Result of TextFitter.fitText: the chosen font size and the text bounds measured at that size.
 */
package com.ixtebex.view;

public class TextMetrics {

    public float fontSize;
    public int textWidth;
    public int textHeight;

    public TextMetrics() {
        this.fontSize = 0;
        this.textWidth = 0;
        this.textHeight = 0;
    }

}

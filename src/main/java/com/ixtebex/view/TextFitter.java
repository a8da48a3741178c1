package com.ixtebex.view;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;

/**
 * Shrinks a font size until the text bounds fit within the given width and height.
 */
public class TextFitter {
    private static HashMap cache;

    static {
        TextFitter.cache = new HashMap(2);
    }

    public static TextMetrics fitText(String s, Paint p, int width, int height) {
        TextMetrics tm = new TextMetrics();
        TextFitter.fitTextRecursive(s, p, width, height, tm, new Rect());
        return tm;
    }

    private static void fitTextRecursive(String s, Paint p, int width, int height, TextMetrics tm, Rect r) {
        // The first call starts at height, since TextMetrics begins with fontSize 0.
        tm.fontSize = (tm.fontSize == 0) ? height : tm.fontSize;
        p.setTextSize(tm.fontSize);
        p.getTextBounds(s, 0, s.length(), r);
        tm.textWidth = r.width();
        tm.textHeight = r.height();
        // calculate largest delta past max of width and height
        int baseWidth = tm.textWidth - width;
        // Integer division spreads the width overshoot per character, rounded up. For example, 25px
        // over 5 characters shrinks by 5, and an overshoot smaller than the length by 1.
        float deltaWidth = (baseWidth > 0) ? (baseWidth + s.length() - 1) / s.length() : 0;
        int deltaHeight = tm.textHeight - height;
        deltaHeight = (deltaHeight > 0) ? deltaHeight : 0;
        float futureFontSize = tm.fontSize - ((deltaWidth > deltaHeight) ? deltaWidth : deltaHeight);
        // A non-positive result keeps the current size, which ends the recursion.
        futureFontSize = (futureFontSize > 0) ? futureFontSize : tm.fontSize;
        // keep shrinking until the font size no longer changes
        if (futureFontSize != tm.fontSize) {
            tm.fontSize = futureFontSize;
            TextFitter.fitTextRecursive(s, p, width, height, tm, r);
        }
    }

}

package com.lanravo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

/**
 * TextView drawn in the SDK's font, assets/fonts/SuiGeneris.ttf. When the host app ships no such
 * asset, the default typeface is kept.
 */
public class FontTextView extends TextView {

    private static final String FONT_DIR = "fonts";
    private static final String FONT_FILE = "SuiGeneris.ttf";

    /** Loaded once; null when the asset is missing. */
    private static Typeface sTypeface;
    private static boolean sLoaded;

    public FontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface typeface = loadTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Reads the font from the assets the first time it is needed, checking first that the file
     * exists, since Typeface.createFromAsset throws for a missing asset.
     */
    private static synchronized Typeface loadTypeface(Context context) {
        if (!sLoaded) {
            sLoaded = true;
            try {
                String[] files = context.getAssets().list(FONT_DIR);
                if (files != null && Arrays.asList(files).contains(FONT_FILE)) {
                    sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_DIR + "/" + FONT_FILE);
                }
            } catch (IOException e) {
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}

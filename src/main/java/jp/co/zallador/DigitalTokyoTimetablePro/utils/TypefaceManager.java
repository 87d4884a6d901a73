/*
 * Lazily loads a font from a fixed system path and caches it in a process-wide singleton. While
 * the file is missing, each call returns null and repeats the existence check.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.utils;

import android.graphics.Typeface;

import java.io.File;

public class TypefaceManager {
    private Typeface mTf = null;
    private static TypefaceManager instance;

    private TypefaceManager() { }

    public static TypefaceManager getInstance() {
        if(instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    public Typeface getCustomTypeface() {
        if(mTf == null) {
            final File customFont = new File("/system/fonts/MTLmr3m.ttf");
            if(!customFont.exists())
                return null;
            mTf = Typeface.createFromFile(customFont);
        }

        return mTf;
    }
}

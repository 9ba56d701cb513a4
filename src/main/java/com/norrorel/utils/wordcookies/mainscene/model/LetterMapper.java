package com.norrorel.utils.wordcookies.mainscene.model;

import com.norrorel.utils.wordcookies.mainscene.cache.BitmapCache;
import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.sleepykitty.wordchoco.R;

import java.util.Locale;

/**
 * Maps a letter to the drawable of its glyph.
 */
public final class LetterMapper {
    private static final LetterMapper instance = new LetterMapper();
    private static final int[] GLYPHS = {
            R.drawable.font_a, R.drawable.font_b, R.drawable.font_c, R.drawable.font_d,
            R.drawable.font_e, R.drawable.font_f, R.drawable.font_g, R.drawable.font_h,
            R.drawable.font_i, R.drawable.font_j, R.drawable.font_k, R.drawable.font_l,
            R.drawable.font_m, R.drawable.font_n, R.drawable.font_o, R.drawable.font_p,
            R.drawable.font_q, R.drawable.font_r, R.drawable.font_s, R.drawable.font_t,
            R.drawable.font_u, R.drawable.font_v, R.drawable.font_w, R.drawable.font_x,
            R.drawable.font_y, R.drawable.font_z};

    private LetterMapper() {
    }

    public static LetterMapper getInstance() {
        return instance;
    }

    /** The glyph of the first character, or 0 when it is no letter a to z. */
    public int getResId(String letter) {
        if (letter == null || letter.isEmpty()) {
            return 0;
        }
        int index = letter.toLowerCase(Locale.US).charAt(0) - 'a';
        return index >= 0 && index < GLYPHS.length ? GLYPHS[index] : 0;
    }

    /** A new level decodes its glyphs afresh; the previous level's bitmaps are let go. */
    public void prepare(Level level) {
        BitmapCache.getInstance().clear();
    }
}

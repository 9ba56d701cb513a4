/*
 * A named list of tiles; equals also requires the same name, and element comparison uses
 * LetterTile.equals, so tile states must match too.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.text.TextUtils;

import java.util.ArrayList;

public class TileList extends ArrayList<LetterTile> {
    public String name;

    public TileList(String name) {
        super();
        this.name = name;
    }

    @Override
    public boolean equals(Object arg) {
        return arg instanceof TileList ? TextUtils.equals(this.name, ((TileList)arg).name) && super.equals(arg) : false;
    }
}

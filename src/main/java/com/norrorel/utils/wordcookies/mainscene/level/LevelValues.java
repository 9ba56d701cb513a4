/*
 * Maps a Level to the column values of one levellist row, with the whole level serialized as JSON
 * bytes in the dependency column.
 */
package com.norrorel.utils.wordcookies.mainscene.level;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONObject;

public final class LevelValues
{
    static ContentValues toContentValues(Level entry)
    {
        ContentValues contentValues = new ContentValues();
        int chapter = entry.getChapter();
        int challenge = entry.getChallenge();
        int level = entry.getLevel();
        int speciallevel = entry.isSpecialLevel() ? 1 : 0;
        
        // Row key built from chapter, challenge, level and the special flag
        String name = String.valueOf((chapter * 1000) + (challenge * 100) + (level * 10) + speciallevel);
        Log.d("devlog", "getName:" + name);
        contentValues.put("name", name);
        contentValues.put("chapter", entry.getChapter());
        contentValues.put("challenge", entry.getChallenge());
        contentValues.put("level", entry.getLevel());
        contentValues.put("speciallevel", speciallevel);
        JSONObject jsonObject = entry.toJson();
        // getBytes uses the platform default charset; LevelStore.loadAll decodes the blob with new
        // String, which uses the same default.
        byte[] jsonBytes = jsonObject.toString().getBytes();
        contentValues.put("dependency", jsonBytes);
        return contentValues;
    }
}

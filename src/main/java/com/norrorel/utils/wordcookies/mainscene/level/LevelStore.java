/*
 * Saves levels to the levellist table of an SQLite database obtained from DatabaseHelper, and
 * loads them back. Each row is built by LevelValues.toContentValues, which stores the level's full
 * JSON in the dependency column. loadAll reads only that column and rebuilds each level through
 * Level.fromJson, so the other columns play no part in loading.
 */
package com.norrorel.utils.wordcookies.mainscene.level;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class LevelStore
{
    /**
     * Opened lazily on the first save or loadAll call and reused afterwards; volatile, so a value
     * set on one thread is seen by others.
     */
    private volatile SQLiteDatabase database;

    /**
     * A null level is ignored. SQLiteDatabase.replace inserts the row, or replaces an existing row
     * it clashes with on a unique constraint.
     */
    public final void save(Level level)
    {
        if(level != null)
        {
            if(this.database == null)
            {
                this.database = DatabaseHelper.getInstance().getWritableDatabase();
            }
            this.database.replace("levellist", null, LevelValues.toContentValues(level));
            return;
        }
    }
    
    public final List<Level> loadAll()
    {
        ArrayList<Level> levels = new ArrayList();
        Cursor cursor = null;
        
        try
        {
            if(this.database == null)
            {
                this.database = DatabaseHelper.getInstance().getWritableDatabase();
            }
        }
        catch(SQLiteDoneException e)
        {
        }
        
        try
        {
            String[] columns = { "chapter", "challenge", "level", "speciallevel", "dependency" };
            // Several columns are requested, but only dependency is read below.
            cursor = this.database.query("levellist", columns, null, null, null, null, null);
            
            if(cursor != null)
            {
                for(; cursor.moveToNext(); )
                {
                    JSONObject jsonObject;
                    int index = cursor.getColumnIndex("dependency");
                    byte[] data = cursor.getBlob(index);
                    // Decodes with the platform default charset, matching the getBytes call in
                    // LevelValues that encoded it.
                    String jsonStr = new String(data);
                    jsonObject = new JSONObject(jsonStr);
                    // Level.fromJson returns null for a level it cannot rebuild, and that null is
                    // still added to the list.
                    levels.add(Level.fromJson(jsonObject));
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, such as bad JSON in one row, ends the loop; levels read before it are
            // still returned.
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch(Exception closeError)
                {
                }
            }
        }
        
        return levels;
    }
    
    /**
     * Writes every level inside one transaction: if any replace throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back every row of this call. A null or empty list does
     * nothing.
     */
    public static void saveAll(List<Level> levelList)
    {
        if(levelList != null && levelList.size() != 0)
        {
            SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
            if(database != null)
            {
                database.beginTransaction();
                
                try
                {
                    for(Iterator<Level> iterator = levelList.iterator(); iterator.hasNext(); )
                    {
                        Level level = iterator.next();
                        database = DatabaseHelper.getInstance().getWritableDatabase();
                        database.replace("levellist", null, LevelValues.toContentValues(level));
                    }
                    
                    database.setTransactionSuccessful();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    database.endTransaction();
                }
                
                return;
            }
        }
    }
}

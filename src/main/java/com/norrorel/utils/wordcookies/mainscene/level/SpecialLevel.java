/*
 * A special level that, besides the shared Level data, keeps fly-passed words, a list of
 * PlacedWord statuses and a bird count. putExtras adds them to the JSON built by Level.toJson
 * under fly_passed_array, special_status_array and bird_count. readExtras reads the same keys back
 * when Level.fromJson rebuilds a level whose speciallevel flag is true. Key names and element
 * fields in the two methods must stay in step.
 */
package com.norrorel.utils.wordcookies.mainscene.level;

import android.util.Log;

import com.norrorel.utils.wordcookies.mainscene.level2.PlacedWord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpecialLevel extends Level
{
    /**
     * Kept free of repeats by addFlyPassed; readExtras replaces it with the saved list as stored.
     */
    private ArrayList<String> flyPassed = new ArrayList();
    private List<PlacedWord> specialStatuses = new ArrayList();
    /**
     * Set here only by readExtras from bird_count; stays 0 on a level built without it.
     */
    private int birdCount = 0;

    public SpecialLevel(int chapter, int challenge, int level)
    {
        super(chapter, challenge, level, true);
    }

    /**
     * Returns true only when the word is newly added; a word already present, compared with
     * equals, returns false and leaves the list unchanged. isSpecialLevel is true on every
     * instance, since the constructor passes true.
     */
    public final boolean addFlyPassed(String word)
    {
        if(!this.isSpecialLevel())
        {
            return false;
        }
        else
        {
            if(this.flyPassed == null)
            {
                this.flyPassed = new ArrayList();
            }

            if(this.flyPassed.indexOf(word) < 0)
            {
                this.flyPassed.add(word);
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Stores the given list itself, replacing the current one, so later changes to the caller's
     * list show up in this level.
     */
    public final boolean setSpecialStatuses(List<PlacedWord> specialStatuses)
    {
        if(!this.isSpecialLevel())
        {
            return false;
        }
        else
        {
            if(this.specialStatuses == null)
            {
                this.specialStatuses = new ArrayList();
            }

            this.specialStatuses = specialStatuses;
            return true;
        }
    }

    /**
     * Both arrays share one try, so a JSONException while writing the fly-passed array also skips
     * special_status_array; bird_count has its own try and is written either way.
     */
    @Override
    protected final void putExtras(JSONObject object)
    {
        try
        {
            JSONArray array = new JSONArray();

            for(Iterator<String> wordIterator = this.flyPassed.iterator(); wordIterator.hasNext(); )
            {
                String word = wordIterator.next();
                JSONObject wordObject = new JSONObject();
                wordObject.put("word", word);
                array.put(wordObject);
            }

            object.put("fly_passed_array", array);
            array = new JSONArray();
            Iterator<PlacedWord> statusIterator = this.specialStatuses.iterator();

            while(statusIterator.hasNext())
            {
                PlacedWord status = statusIterator.next();
                JSONObject statusObject = new JSONObject();
                // Example: a PlacedWord with text "CAT", letter "A", position 1 and state 2
                // becomes word CAT, letter A, index 1, type 2; readExtras passes these back to the
                // PlacedWord constructor in that order.
                statusObject.put("word", status.getText());
                statusObject.put("letter", status.getLetter());
                statusObject.put("index", status.getPosition());
                statusObject.put("type", status.getState());
                array.put(statusObject);
            }

            object.put("special_status_array", array);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            object.put("bird_count", this.birdCount);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A missing fly_passed_array skips both lists and leaves the ones this instance already had; a
     * missing special_status_array keeps the new fly-passed list but not the statuses. Malformed
     * elements are skipped one at a time.
     */
    @Override
    protected final void readExtras(JSONObject object)
    {
        try
        {
            JSONArray flyPassedArray = object.getJSONArray("fly_passed_array");
            ArrayList flyPassedList = new ArrayList();

            for(int i = 0; i < flyPassedArray.length(); ++i)
            {
                try
                {
                    flyPassedList.add(((JSONObject)flyPassedArray.get(i)).getString("word"));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            this.flyPassed = flyPassedList;
            Log.d("devlog", "flyPassList:" + flyPassedList.size());

            JSONArray statusArray = object.getJSONArray("special_status_array");
            ArrayList statusList = new ArrayList();

            for(int i = 0; i < statusArray.length(); ++i)
            {
                try
                {
                    JSONObject statusObject = (JSONObject)statusArray.get(i);
                    String word = statusObject.getString("word");
                    String letter = statusObject.getString("letter");
                    statusList.add(new PlacedWord(word, letter, statusObject.getInt("index"), statusObject.getInt("type")));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            Log.d("devlog", "parseDependency specialStatusList:" + statusList.size());
            // Goes through setSpecialStatuses, which stores statusList itself.
            this.setSpecialStatuses(statusList);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // A missing bird_count leaves the count at its current value, which is 0 on a newly
            // built level.
            this.birdCount = object.getInt("bird_count");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public final ArrayList<String> getFlyPassed()
    {
        return this.flyPassed;
    }

    public final List<PlacedWord> getSpecialStatuses()
    {
        return this.specialStatuses;
    }

    public final int getBirdCount()
    {
        return this.birdCount;
    }
}

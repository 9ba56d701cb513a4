/*
 * A level with the special flag false and no extra data; both extras hooks are empty, so only
 * Level's shared keys are saved.
 */
package com.norrorel.utils.wordcookies.mainscene.level;

import org.json.JSONObject;

public final class NormalLevel extends Level
{
    public NormalLevel(int chapter, int challenge, int level)
    {
        super(chapter, challenge, level, false);
    }

    @Override
    protected final void putExtras(JSONObject object) {}

    @Override
    protected final void readExtras(JSONObject object) {}
}

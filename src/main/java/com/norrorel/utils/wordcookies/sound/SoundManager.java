/*
 * Plays short effects through one SoundPool and background music through MediaPlayer instances,
 * each cached per raw resource id in IntHashMaps so a resource is loaded once. The process-wide
 * instance comes from getInstance. The preload methods fill the caches ahead of time, and the play
 * methods fill them on demand. currentMusic records which cached player pauseMusic and resumeMusic
 * act on. Map lookups and inserts happen under a lock on the map involved, while the playback
 * calls run outside it.
 */
package com.norrorel.utils.wordcookies.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Iterator;

public class SoundManager
{
    private static SoundManager instance;
    /**
     * Resource id to the sample id returned by SoundPool.load.
     */
    private IntHashMap<Integer> soundIds = new IntHashMap();
    /**
     * Resource id to the stream id of the latest play of that sound; each new play of the same
     * resource overwrites it.
     */
    private IntHashMap<Integer> streamIds = new IntHashMap();
    private IntHashMap<MediaPlayer> players = new IntHashMap();
    /**
     * Allows up to 5 simultaneous streams.
     */
    private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    /**
     * -1 means no music has been started, which pauseMusic and resumeMusic treat as nothing to do.
     */
    private int currentMusic = -1;
    /**
     * null means effects play at the full volume passed to SoundPool.play.
     */
    private Float soundVolume;

    private Float musicVolume ;

    static
    {
        instance = null;
    }

    public static SoundManager getInstance()
    {
        // The whole check-and-create runs under the class lock, so concurrent first calls share
        // one instance.
        synchronized (SoundManager.class)
        {
            if (instance == null) {
                instance = new SoundManager();
            }
            return instance;
        }
    }

    public final void setSoundVolume(Float volume) {
        // Affects only sounds started after this call; streams already playing keep their volume.
        this.soundVolume = volume;
    }

    /**
     * Stored for players created later, and applied now to every loaded player. null sets them to
     * full volume.
     */
    public final void setMusicVolume(Float volume) {
        this.musicVolume = volume;
        Iterator iterator = this.players.iterator();
        while (iterator.hasNext()) {
            MediaPlayer player = (MediaPlayer)((IntHashMap.Entry) iterator.next()).value;
            if (player != null) {
                float playerVolume = this.musicVolume != null ? this.musicVolume.floatValue() : 1.0F;
                player.setVolume(playerVolume, playerVolume);
            }
        }
    }

    public final void preloadSound(Context context, int resId)
    {
        synchronized (this.soundIds)
        {
            if (this.soundIds.get(resId) == null)
            {
                // SoundPool loads samples asynchronously, so loading here ahead of the first
                // playSound gives the sample time to become ready.
                Integer soundId = Integer.valueOf(this.soundPool.load(context, resId, 0));
                this.soundIds.put(resId, soundId);
            }
            return;
        }
    }

    public final void playSound(Context context, int resId)
    {
        Integer soundId = Integer.valueOf(-1);
        synchronized (this.soundIds)
        {
            soundId = this.soundIds.get(resId);
            if (soundId == null)
            {
                soundId = Integer.valueOf(this.soundPool.load(context, resId, 0));
                this.soundIds.put(resId, soundId);
            }
        }
        // Starts at full volume on both channels with priority 0, no looping and normal rate;
        // soundVolume, when set, then overrides that volume on the new stream.
        int streamId = this.soundPool.play(soundId.intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
        if (this.soundVolume != null) {
            this.soundPool.setVolume(streamId, this.soundVolume.floatValue(), this.soundVolume.floatValue());
        }
        this.streamIds.put(resId, Integer.valueOf(streamId));
    }

    public final void preloadMusic(Context context, int resId)
    {
        synchronized (this.players)
        {
            if (this.players.get(resId) == null)
            {
                // MediaPlayer.create returns null when the resource cannot be played; that null is
                // stored, and a later playMusic call tries to create the player again.
                MediaPlayer player = MediaPlayer.create(context, resId);
                this.players.put(resId, player);
            }
            return;
        }
    }

    public final void playMusic(Context context, int resId)
    {
        // Pausing first keeps only one track playing; if resId is already the current track, the
        // same player is paused and restarted, so it continues from where it was.
        if ( this.currentMusic != -1 ) {
            pauseMusic();
        }
        MediaPlayer player;
        synchronized ( this.players )
        {
            if ( ( player = this.players.get( resId ) ) == null )
            {
                player = MediaPlayer.create( context, resId );
                if ( player == null )
                {
                    // The previous track stays paused and currentMusic still names it, so
                    // resumeMusic can restart it.
                    return;
                }

                this.players.put( resId, player );
                try
                {
                    player.prepare();
                }
                catch ( IllegalStateException e )
                {
                    e.printStackTrace();
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
        this.currentMusic = resId;
        player.start();
        if ( this.musicVolume != null )
        {
            player.setVolume( this.musicVolume.floatValue(), this.musicVolume.floatValue() );
        }
        // Every track loops until it is paused.
        player.setLooping( true );
    }

    public final void pauseMusic()
    {
        if ( this.currentMusic != -1 ) {
            MediaPlayer player;
            synchronized ( this.players )
            {
                if ( ( player = this.players.get( this.currentMusic ) ) == null )
                {
                    return;
                }
            }
            // The lookup holds the lock, but pause runs after it is released.
            player.pause();
        }
    }

    public final void resumeMusic()
    {
        if ( this.currentMusic != -1 ) {
            MediaPlayer player;
            synchronized ( this.players )
            {
                if ( ( player = this.players.get( this.currentMusic ) ) == null )
                {
                    return;
                }
            }
            player.start();
        }
    }
}

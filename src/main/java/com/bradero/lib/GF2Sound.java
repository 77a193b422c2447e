package com.bradero.lib;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects on a SoundPool: each path is loaded once, and every stream it starts is kept so
 * that all of them can be stopped or have their volume changed.
 */
public class GF2Sound {
    private static final int MAX_STREAMS = 8;

    private final SoundPool m_soundPool;

    private final HashMap<String, Integer> m_soundIds = new HashMap<>();

    private final ArrayList<Integer> m_streamIds = new ArrayList<>();

    private float m_volume = 1.0f;

    public GF2Sound(GF2Activity activity) {
        // At most 8 streams play at once; a ninth play stops a lower-priority or older stream.
        m_soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
    }

    public int preloadEffect(String path) {
        // Loading is asynchronous, so a play right after the first load can return 0.
        Integer soundId = m_soundIds.get(path);

        if (soundId == null) {
            soundId = m_soundPool.load(path, 1);
            m_soundIds.put(path, soundId);
        }

        return soundId;
    }

    /**
     * @param loop SoundPool's loop count: 0 plays once, -1 loops until stopped.
     * @return The stream id, or 0 when the effect could not be played.
     */
    public int playEffect(String path, int loop) {
        // Priority 1 and rate 1.0; the current volume applies to both channels.
        int streamId = m_soundPool.play(preloadEffect(path), m_volume, m_volume, 1, loop, 1.0f);

        // Only started streams are listed, so the list never holds a 0 id.
        if (streamId != 0)
            m_streamIds.add(streamId);

        return streamId;
    }

    public void stopEffect(int streamId) {
        m_soundPool.stop(streamId);
        // Integer.valueOf makes this remove by value, not by index.
        m_streamIds.remove(Integer.valueOf(streamId));
    }

    public void pauseEffect(int streamId) {
        // A paused stream stays listed, so stopAllEffects still stops it.
        m_soundPool.pause(streamId);
    }

    public void resumeEffect(int streamId) {
        m_soundPool.resume(streamId);
    }

    public void stopAllEffects() {
        // Streams that ended on their own are still listed, and stopping an ended stream has no
        // effect.
        for (int streamId : m_streamIds)
            m_soundPool.stop(streamId);

        m_streamIds.clear();
    }

    public void pauseAllEffects() {
        // autoPause pauses every active stream, and autoResume resumes only those it paused.
        m_soundPool.autoPause();
    }

    public void resumeAllEffects() {
        m_soundPool.autoResume();
    }

    public void unloadEffect(String path) {
        Integer soundId = m_soundIds.remove(path);

        // An unknown or already unloaded path is ignored.
        if (soundId != null)
            m_soundPool.unload(soundId);
    }

    public float getEffectsVolume() {
        return m_volume;
    }

    public void setEffectsVolume(float volume) {
        m_volume = Math.max(0.0f, Math.min(1.0f, volume));

        // Streams already started change too, and new ones take the volume in playEffect.
        for (int streamId : m_streamIds)
            m_soundPool.setVolume(streamId, m_volume, m_volume);
    }

    public void end() {
        // The pool cannot be used after release, so this object is finished.
        m_soundPool.release();
        m_soundIds.clear();
        m_streamIds.clear();
    }
}

/*
 * Plays one background track at a time through a single MediaPlayer, using the paths the engine
 * passes in. preloadBackgroundMusic creates and prepares a player and records its path, and the
 * play, pause, resume, rewind and volume calls act on that player. end releases the player and
 * clears the path and the pause flag, so the next play prepares the track again. The volume is
 * stored apart from the player, so it carries over to each new one.
 */
package com.bradero.lib;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music on a MediaPlayer: one file at a time, from the path that the engine passes.
 */
public class GF2Music {
    private static final String TAG = "GF2Music";

    private MediaPlayer m_backgroundMediaPlayer = null;

    private String m_currentPath = null;

    /**
     * Clamped to the range 0 to 1 by setBackgroundVolume and applied to every player created after
     * that.
     */
    private float m_volume = 1.0f;

    /**
     * Set only after pauseBackgroundMusic has paused a playing track; resumeBackgroundMusic starts
     * the player only while this is true.
     */
    private boolean m_isPaused = false;

    public GF2Music(GF2Activity activity) {
    }

    /**
     * Prepares a player for the path; the current player is kept while the same path is asked for.
     */
    public void preloadBackgroundMusic(String path) {
        // A null path throws a NullPointerException here; asking again for the loaded path leaves
        // its playback untouched.
        if (path.equals(m_currentPath))
            return;

        end();

        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(path);
            // prepare loads the file on the calling thread; if any step throws, the fields keep
            // the values end cleared, so later calls find no player and do nothing.
            player.prepare();
            player.setVolume(m_volume, m_volume);
            m_backgroundMediaPlayer = player;
            m_currentPath = path;
        } catch (Exception e) {
            Log.e(TAG, "preloadBackgroundMusic: " + path + ": " + e);
        }
    }

    public void playBackgroundMusic(String path, boolean loop) {
        preloadBackgroundMusic(path);

        // Preparation failed, so there is nothing to start.
        if (m_backgroundMediaPlayer == null)
            return;

        m_backgroundMediaPlayer.setLooping(loop);
        // Seeking to 0 first makes each play start from the beginning, even when the same path was
        // already loaded or playing.
        m_backgroundMediaPlayer.seekTo(0);
        m_backgroundMediaPlayer.start();
        m_isPaused = false;
    }

    /**
     * Stopping releases the player; the next play prepares the path again.
     */
    public void stopBackgroundMusic() {
        end();
    }

    public void pauseBackgroundMusic() {
        if (isBackgroundMusicPlaying()) {
            m_backgroundMediaPlayer.pause();
            m_isPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (m_backgroundMediaPlayer != null && m_isPaused) {
            m_backgroundMediaPlayer.start();
            m_isPaused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (m_backgroundMediaPlayer != null) {
            m_backgroundMediaPlayer.seekTo(0);
            m_backgroundMediaPlayer.start();
            m_isPaused = false;
        }
    }

    public boolean isBackgroundMusicPlaying() {
        return m_backgroundMediaPlayer != null && m_backgroundMediaPlayer.isPlaying();
    }

    public float getBackgroundVolume() {
        return m_volume;
    }

    public void setBackgroundVolume(float volume) {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        m_volume = Math.max(0.0f, Math.min(1.0f, volume));

        if (m_backgroundMediaPlayer != null)
            m_backgroundMediaPlayer.setVolume(m_volume, m_volume);
    }

    public void end() {
        if (m_backgroundMediaPlayer != null)
            m_backgroundMediaPlayer.release();

        m_backgroundMediaPlayer = null;
        m_currentPath = null;
        m_isPaused = false;
    }
}

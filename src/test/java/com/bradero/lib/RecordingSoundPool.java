package com.bradero.lib;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The device's SoundPool for the tests: Robolectric's, with a new stream id for each play and a
 * record of what was asked of the pool that played last (pools left by earlier tests are released
 * whenever they are collected).
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * This is the pool that played most recently. Pools from earlier tests may still exist, so
     * tests read the calls from this one.
     */
    static RecordingSoundPool lastPlayed;
    final List<String> calls = new ArrayList<>();
    private int lastStreamId = 0;

    @Implementation
    @Override
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        // Calling super keeps Robolectric's own record of played sounds.
        super._play(soundId, leftVolume, rightVolume, priority, loop, rate);
        lastPlayed = this;
        calls.add("play " + soundId + " loop " + loop);
        // Ids start at 1 in each pool and are never 0, which SoundPool.play returns on failure.
        return ++lastStreamId;
    }

    /**
     * These methods only record the call; Robolectric's shadow does nothing further for them.
     */
    @Implementation
    protected void stop(int streamId) { calls.add("stop " + streamId); }

    @Implementation
    protected void pause(int streamId) { calls.add("pause " + streamId); }

    @Implementation
    protected void resume(int streamId) { calls.add("resume " + streamId); }

    @Implementation
    protected void autoPause() { calls.add("pause all"); }

    @Implementation
    protected void autoResume() { calls.add("resume all"); }

    /**
     * Only the left volume is recorded.
     */
    @Implementation
    protected void _setVolume(int streamId, float left, float right) { calls.add("volume " + streamId + " " + left); }

    /**
     * ArrayList.add always returns true, so every unload reports success.
     */
    @Implementation
    protected boolean unload(int soundId) { return calls.add("unload " + soundId); }

    @Implementation
    protected void native_release() { calls.add("release"); }
}

/*
 * Before each test, both music files are given 60-second media info so that ShadowMediaPlayer can
 * use them, each MediaPlayer is collected as it is created, and the game is launched. The tests
 * then drive the static audio API. Music is checked through the collected players, and effects
 * through the call log kept by the RecordingSoundPool shadow.
 */
package com.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class GF2AudioTest {
    /**
     * Players in creation order: index 0 is the first track played in a test and index 1 the
     * second.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void startTheGame() {
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it.
        for (String path : new String[] {"menu.ogg", "level.ogg"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GameHost.launch();
    }

    @Test
    public void musicPlaysPausesResumesRewindsAndStops() {
        GF2Activity.playBackgroundMusic("menu.ogg", true);
        assertTrue(GF2Activity.isBackgroundMusicPlaying());
        assertEquals(DataSource.toDataSource("menu.ogg"), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isLooping());

        GF2Activity.pauseBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.resumeBackgroundMusic();
        assertTrue(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.pauseBackgroundMusic();
        // Rewinding a paused track also sets it playing again, from position 0.
        GF2Activity.rewindBackgroundMusic();
        assertTrue(GF2Activity.isBackgroundMusicPlaying());
        assertEquals(0, shadowOf(players.get(0)).getCurrentPositionRaw());

        GF2Activity.playBackgroundMusic("level.ogg", false);
        // Playing a new track ends the previous player and creates a second one, which does not
        // loop because false was passed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(DataSource.toDataSource("level.ogg"), shadowOf(players.get(1)).getDataSource());
        assertFalse(players.get(1).isLooping());
        assertTrue(GF2Activity.isBackgroundMusicPlaying());

        GF2Activity.stopBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.resumeBackgroundMusic();
        // After a stop, resume does not start the music again.
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.playBackgroundMusic("", true);
        // An empty path creates no player, so the count stays at 2.
        assertEquals(2, players.size());
    }

    @Test
    public void volumesStayBetweenZeroAndOne() {
        // Volumes are clamped, so 1.5 reads back as 1 and -1 as 0. The 0.25 set next becomes the
        // left volume of the player created afterwards.
        GF2Activity.setBackgroundVolume(1.5f);
        assertEquals(1f, GF2Activity.getBackgroundVolume(), 0f);
        GF2Activity.setBackgroundVolume(-1f);
        assertEquals(0f, GF2Activity.getBackgroundVolume(), 0f);
        GF2Activity.setBackgroundVolume(0.25f);
        GF2Activity.playBackgroundMusic("menu.ogg", false);
        assertEquals(0.25f, shadowOf(players.get(0)).getLeftVolume(), 0f);

        GF2Activity.setEffectsVolume(2f);
        assertEquals(1f, GF2Activity.getEffectsVolume(), 0f);
        GF2Activity.setEffectsVolume(-2f);
        assertEquals(0f, GF2Activity.getEffectsVolume(), 0f);
    }

    @Test
    public void effectsPlayStopPauseResumeAndUnload() {
        // jump is preloaded and coin is loaded by its first play, giving sound ids 1 and 2. The
        // shadow numbers streams 1 and 2 as well.
        GF2Activity.preloadEffect("jump.wav");
        int jump = GF2Activity.playEffect("jump.wav", 0);
        int coin = GF2Activity.playEffect("coin.wav", -1);
        assertNotEquals(jump, coin);

        GF2Activity.stopEffect(jump);
        GF2Activity.pauseEffect(coin);
        GF2Activity.resumeEffect(coin);
        GF2Activity.pauseAllEffects();
        GF2Activity.resumeAllEffects();
        // jump's stream is stopped by now, so the new volume reaches only stream 2.
        GF2Activity.setEffectsVolume(0.5f);
        GF2Activity.stopAllEffects();
        GF2Activity.unloadEffect("jump.wav");
        // The second unload records nothing, so unloading an effect twice makes a single pool
        // call.
        GF2Activity.unloadEffect("jump.wav");
        GF2Activity.end();

        // lastPlayed is static and set on each play, so it names this test's pool rather than one
        // left by an earlier test. The order of the list is the order of the calls.
        assertEquals(List.of("play 1 loop 0", "play 2 loop -1", "stop 1", "pause 2", "resume 2",
                "pause all", "resume all", "volume 2 0.5", "stop 2", "unload 1", "release"), RecordingSoundPool.lastPlayed.calls);
    }
}

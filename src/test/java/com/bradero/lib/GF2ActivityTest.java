/*
 * These tests start GF2Activity through GameHost, call its static API and instance methods, and
 * check the effects through Robolectric shadows of system services, views, the activity and the
 * main looper. The sign-in refusal in PlayGames is static, so it is reset after every test. Views
 * are found by their child index in the activity's root layout. idle() drains the main looper for
 * results that only appear once queued tasks have run.
 */
package com.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.games.PlayGames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GF2ActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity, already
     * created, started and resumed by GameHost.launch.
     */
    private final ActivityController<GF2Activity> controller = GameHost.launch();
    private final GF2Activity activity = controller.get();

    @After
    public void signInAgain() {
        // refuseSignIn sets a static flag that later launches would still see, so it is cleared
        // after each test, including tests that never set it.
        PlayGames.refuseSignIn(false);
    }

    /**
     * Indexes the children of the first view under android.R.id.content: 0 is the text field, 1
     * the GL view and 2 the debug button, as the start test checks. A change to the order in which
     * GF2Activity adds them breaks every caller.
     */
    private View onScreen(int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /**
     * Runs the tasks queued on the main looper, which the dialog and the button's visibility need
     * before they can be checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsPathsVersionLanguageAndViews() {
        // Both paths come from the running activity's context, so they follow Robolectric's own
        // directories rather than fixed strings.
        assertEquals(activity.getFilesDir().getPath(), GF2Activity.getSaveDataPath());
        assertEquals(activity.getObbDir().getAbsolutePath(), GF2Activity.getOBBDirectory());
        assertEquals("main.1.com.bradero.game.obb", GF2Activity.getOBBFilename());
        assertEquals("com.bradero.game", GF2Activity.getGF2PackageName());
        assertEquals("v1.0.1", GF2Activity.getGameVersion());
        assertEquals("en-US", GF2Activity.getCurrentLanguage());
        assertTrue(onScreen(0) instanceof GF2EditText);
        assertTrue(onScreen(1) instanceof GF2GLSurfaceView);
        // The third child, the debug button, is already visible right after start.
        assertTrue(onScreen(2).isShown());
    }

    @Test
    public void accelerometerFollowsPauseAndResumeOnlyWhileEnabled() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        GF2Activity.enableAccelerometer();
        // Enabling registers one listener, pause removes it and resume adds it back. After
        // disabling, a pause and resume leave none, so resume registers only while enabled.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        GF2Activity.disableAccelerometer();
        // The controller's lifecycle calls return the controller, so pause and resume can be
        // chained.
        controller.pause().resume();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void unhandledVolumeKeysAdjustTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Both the down and the up event are consumed, but only the down changes the volume: 5
        // becomes 6 after one press, and two more downs take it to 4.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A key other than volume is not consumed, so dispatchKeyEvent returns false.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void messageBoxAndToast() {
        GF2Activity.showMessageBox("Title", "Message");
        idle();
        // The dialog is only there after idle, so reading it straight after showMessageBox would
        // find no dialog.
        assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        activity.displayMessage("Saved");
        // The toast text can be read without idling, unlike the message box.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoryFiguresFollowTheDevice() {
        // Two cases around a threshold of 200: 800 is above it and not low, 100 is below it and
        // low. lowMemory is set to agree, and isLowOnMemory must follow it in both cases.
        for (long available : new long[] {800, 100}) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            info.availMem = available;
            info.threshold = 200;
            info.lowMemory = available < info.threshold;
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
            assertEquals(available, GF2Activity.getAvailableMemory());
            assertEquals(200, GF2Activity.getMemoryThreshold());
            assertEquals(available < 200, GF2Activity.isLowOnMemory());
        }
    }

    @Test
    public void wifiMobileAndEthernetCountAsConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and ethernet count as connected as well as wifi. With no active network the
        // result is false.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            assertTrue(GF2Activity.isOnWifiConnection());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(GF2Activity.isOnWifiConnection());
    }

    @Test
    public void showBrowserStartsAViewIntent() {
        GF2Activity.showBrowser("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL is passed into the VIEW intent's data unchanged.
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void hapticPlaysAKeyboardTapOnTheGLView() {
        GF2Activity.playHaptic("success");
        // The "success" argument still produces a keyboard tap, recorded on the GL view at index
        // 1.
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(onScreen(1)).lastHapticFeedbackPerformed());
    }

    @Test
    public void debugButtonTogglesAtTheTopRightAndOpensTheMenu() {
        // Reports a 1280 by 720 surface first, because the expected x of 980 checked below depends
        // on this width.
        new GF2Renderer(activity).onSurfaceChanged(null, 1280, 720);
        Button button = (Button) onScreen(2);
        // The button is shown at start, so the first toggle hides it and the second shows it
        // again.
        activity.toggleCheatsButton();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        activity.toggleCheatsButton();
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(980f, button.getX(), 0f);

        button.performClick();
        idle();
        // The click's only visible effect is the log line under tag GF2CheatsButton, so the test
        // checks the log.
        assertTrue(ShadowLog.getLogsForTag("GF2CheatsButton").stream().anyMatch(log -> log.msg.equals("[AMT] Cheats opened")));
    }

    @Test
    public void preferencesWrittenThroughTheEditorAreReadBack() {
        // commit writes synchronously, so the read through getSharedPreferencesForCurrentUser sees
        // the value at once, which shows both use the same preferences.
        activity.getSharedPreferencesEditor().putString("level", "3").commit();
        assertEquals("3", activity.getSharedPreferencesForCurrentUser().getString("level", null));
    }

    @Test
    public void signedInPlayerUnlocksFullAchievementsAndSeesTheWindow() {
        assertTrue(GF2Activity.gameCircleIsConnected());
        assertTrue(GF2Activity.gameCircleIsInitialized());

        // 100 unlocks the achievement and 50 does not. PlayGames hands out one static
        // AchievementsClient, so unlocked ids build up across tests, and each test uses its own
        // ids.
        GF2Activity.updateAchievement("full", 100f);
        GF2Activity.updateAchievement("half", 50f);
        assertTrue(PlayGames.getAchievementsClient(activity).getUnlocked().contains("full"));
        assertFalse(PlayGames.getAchievementsClient(activity).getUnlocked().contains("half"));

        GF2Activity.showAchievementWindow();
        // The achievements window is started for a result with request code 9002.
        assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void refusedSignInIsInitializedButNotConnectedAndUnlocksNothing() {
        // The refusal has to come before the launch, because sign-in is checked when the game
        // starts. The achievements client read below is the same shared instance whichever
        // activity is passed.
        PlayGames.refuseSignIn(true);
        GameHost.launch();
        assertFalse(GF2Activity.gameCircleIsConnected());
        assertTrue(GF2Activity.gameCircleIsInitialized());
        GF2Activity.updateAchievement("refused", 100f);
        assertFalse(PlayGames.getAchievementsClient(activity).getUnlocked().contains("refused"));
    }
}

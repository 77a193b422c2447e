/*
 * Hosts the game on Android: one activity sets up paths, audio, the accelerometer, a full-screen
 * window and an OpenGL ES view, then offers static methods that reach that state through a weak
 * reference to the running instance. onCreate must run first, because the static helpers use the
 * players, views and mainActivity it assigns. Key events go to native code before the volume keys
 * are handled here. Lifecycle callbacks pause and resume the GL view and the accelerometer.
 * Sign-in results from the Play Games helper base class are passed to native code and recorded in
 * a flag that later queries read.
 */
package com.bradero.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bradero.game.BuildConfig;
import com.bradero.game.R;
import com.bradero.ghsdk.Util;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;

import java.lang.ref.WeakReference;

public class GF2Activity extends GooglePlayV2HelperActivity implements GooglePlayV2HelperActivity.GameHelperV2Listener {
    protected static final String TAG = "HM2";

    /**
     * Weak, so the static helpers never keep a destroyed activity alive; get() returns null once
     * the instance has been collected.
     */
    protected static WeakReference<GF2Activity> mainActivity;

    private static GF2GLSurfaceView    glView     = null;
    private static GF2CheatsButton     cheatsButton  = null;
    private static GF2Music            backgroundMusicPlayer = null;
    private static GF2Sound            soundPlayer = null;
    private static FrameLayout         mainView = null;
    private static GF2Accelerometer accelerometer;
    private static AudioManager audioManager = null;
    private static AssetManager assetManager = null;

    private static ActivityManager.MemoryInfo memInfo = null;

    private static String packageName;

    /**
     * Defaults used when the package lookup in setupAssets fails; both feed the OBB file name and
     * getGameVersion.
     */
    private static String versionCode = "1";
    private static String versionName = "1.0";

    private static String obbFileName = "";
    private static String externalFilesDir = "";
    private static String saveDataPath = "";

    /**
     * Names the SharedPreferences file; nothing in this class reassigns it, so preferences always
     * go to the file named "Test".
     */
    private static String currentUser = "Test";

    /**
     * Remembers whether the game asked for the accelerometer, so onResume and onPause only touch
     * the sensor when it was requested.
     */
    private static boolean accelerometerEnabled = false;

    protected static native void nativeSetPaths(String apkPath);

    protected static native boolean nativeDispatchKeyEvent(int action, int keyCode);

    protected static native void nativeOnCreate(AssetManager assetManager);

    protected static native void nativeOnGameCenterLoginSucceed();

    protected static native void nativeOnGameCenterLoginFailed();

    public static void postStartSignIn() {
    }

    public static void postStartSignOut() {
    }

    public GF2Activity() {
        super(CLIENT_GAMES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new WeakReference<GF2Activity>(this);
        Util.setMainActivity(this);

        setupAssets();
        setupAudio();
        accelerometer = new GF2Accelerometer(this);
        GF2Bitmap.setContext(this);
        // setupWindow must run before setupOpenGLES, because requestWindowFeature is only accepted
        // before setContentView, and setupOpenGLES calls that last.
        setupWindow();
        setupOpenGLES();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        glView.onResume();

        // enable the sensor if it was enabled before
        if (accelerometerEnabled)
            accelerometer.enable();
    }

    @Override
    protected  void onPause() {
        super.onPause();

        glView.onPause();

        //disable the sensor
        if (accelerometerEnabled)
            accelerometer.disable();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive flags can be cleared while focus is elsewhere, for example under a dialog or
        // the notification shade, so they are reapplied each time the window regains focus.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Native code sees every key event first, both down and up; a true result consumes it
        // before any handling here.
        if (nativeDispatchKeyEvent(event.getAction(), keyCode)) {
            // Native code handled the event, don't pass it to the android system
            return true;
        }

        // Adjust the MUSIC volume if native code hasn't handled the event
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Both down and up are consumed, but only ACTION_DOWN changes the volume, so one press
            // moves the music stream one step and the system never applies its own volume change.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }

        // Pass the event to the android system if we were not interested
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupAssets() {
        packageName = getPackageName();

        try {
            // Flag 0 requests only the basic package info; on failure versionName and versionCode
            // keep their defaults "1.0" and "1".
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "VersionCode not found");
        }

        // With versionCode 1 this yields "main.1.<packageName>.obb", the naming pattern of a
        // Google Play main expansion file.
        obbFileName = "main." + versionCode + "." + packageName + ".obb";

        // Despite the field name, this holds the OBB directory, which getOBBDirectory returns.
        externalFilesDir = getApplicationContext().getObbDir().getAbsolutePath();

        // Save data path.
        saveDataPath = getApplicationContext().getFilesDir().getPath();

        // Native code receives the absolute path of the internal files directory, while
        // saveDataPath keeps getPath() of the same directory.
        nativeSetPaths(getApplicationContext().getFilesDir().getAbsolutePath());

        // Setup global persistent asset manager
        assetManager = getAssets();
        // nativeSetPaths has already run, so native code has its path before it receives the
        // AssetManager.
        nativeOnCreate(assetManager);
    }

    private void setupAudio() {
         // Setup audio
         setVolumeControlStream(AudioManager.STREAM_MUSIC);
         // The players are built once here; every static music and effect method below delegates
         // to them and relies on onCreate having run.
         audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
         backgroundMusicPlayer = new GF2Music(this);
         soundPlayer = new GF2Sound(this);

         // Set MUSIC volume as default
         setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void setupWindow() {
        // requestWindowFeature only takes effect before setContentView, which is why onCreate
        // calls this before setupOpenGLES.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);

        hideSystemUI();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the flags, and the
        // LAYOUT flags lay content out as if the bars were hidden, so the GL surface keeps its
        // size when they appear.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private boolean detectOpenGLESSupport() {
        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Any positive reqGlEsVersion counts as support; the actual version number is not
        // compared.
        if (actManager.getDeviceConfigurationInfo().reqGlEsVersion > 0)
            return true;
        else
            return false;
    }

    private void setupOpenGLES() {
        // We do not support targets without OpenGL ES.
        if (!detectOpenGLESSupport()) {
            Log.e(TAG, "This device does not support OpenGLES 1.0. Aborting...");
            finish();
        }

        // FrameLayout draws later children on top, so the edit text sits beneath the GL view, and
        // the cheats button, added last, sits above both.
        mainView = new FrameLayout(this);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GF2EditText edittext = new GF2EditText(this);
        edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.addView(edittext);
        glView = new GF2GLSurfaceView(this);
        mainView.addView(glView);

        // Attach our renderer to the view
        glView.setGF2Renderer(new GF2Renderer(this));
        // Attach the text view to the render's view and the activity
        glView.setTextField(edittext);

        if(BuildConfig.IS_DEVELOPMENT) {
            // Button to display the debug menu
            cheatsButton = new GF2CheatsButton(this, mainView);
            // The button is created GONE, so this first toggle message makes it visible once the
            // handler runs.
            toggleCheatsButton();
        }
        setContentView(mainView);
    }

    /**
     * Remotely enables or disables the cheats button.
     */
    public void toggleCheatsButton() {
        // Null outside development builds, where no button is created, so the call does nothing
        // there.
        if (cheatsButton != null) {
            cheatsButton.sendMessage(GF2CheatsButton.MESSAGE_TOGGLE);
        }
    }

    /**
     * Displays a Toast message.
     * @param msg String to be displayed on the UI.
     */
    public void displayMessage(final String msg) {
        // Null messages are ignored; unlike showMessageBox, this does not switch to the UI thread
        // itself.
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessageBox(final String title, final String msg) {
        // Static entry point for any thread: the dialog is built inside runOnUiThread because
        // views may only be created on the UI thread.
        mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.get().showDialog(title, msg);
            }
        });
    }

    public static String getCurrentLanguage() {
        Context context = mainActivity.get();
        // Falls back to "en-US" when the activity has been collected; otherwise the language_code
        // string resource resolves by the device locale, so each localized resource set supplies
        // its own code.
        if(context == null) {
            return "en-US";
        }
        return context.getString(R.string.language_code);
    }

    /**
     * Obtains the save data path.
     *
     * @return A string containing the path.
     */
    public static String getSaveDataPath() {
        return saveDataPath;
    }

    /**
     * Obtains the OBB directory path.
     *
     * @return A string containing the OBB directory path.
     */
    public static String getOBBDirectory() {
        return externalFilesDir;
    }

    /**
     * Obtains the obb filename.
     *
     * @return A string containing the obb file name.
     */
    public static String getOBBFilename() {
        return obbFileName;
    }

    /**
     * Obtains the device memory information.
     *
     * @return A MemoryInfo object.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo() {
        GF2Activity activity = mainActivity.get();
        // A new MemoryInfo is filled on every call, so each getter below reports a fresh snapshot;
        // the static memInfo only keeps the latest one.
        memInfo = new ActivityManager.MemoryInfo();
        ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(memInfo);

        return memInfo;
    }

    /**
     * Obtains the amount of memory available on the device.
     *
     * @return Value in bytes of the available memory.
     */
    public static long getAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    /**
     * Obtains the low memory threshold.
     *
     * @return Value in bytes below which the device is considered low on memory.
     */
    public static long getMemoryThreshold() {
        return getMemoryInfo().threshold;
    }

    /**
     * Evaluates if the device is running low on memory.
     *
     * @return True if the device is running out of memory, False otherwise.
     */
    public static boolean isLowOnMemory() {
        return getMemoryInfo().lowMemory;
    }

    /**
     * Evaluates if the device is connected via WIFI, mobile or ethernet network.
     *
     * @return True if the device has such a connection, False otherwise.
     */
    public static boolean isOnWifiConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) mainActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        if (info == null )
            return false;

        int type = info.getType();

        // True for Wi-Fi, mobile, mobile DUN or ethernet, so any of these counts, not only Wi-Fi;
        // no active network gives false.
        return type == ConnectivityManager.TYPE_WIFI
            || type == ConnectivityManager.TYPE_MOBILE
            || type == ConnectivityManager.TYPE_MOBILE_DUN
            || type == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * Obtains the game version from the package info.
     *
     * @return A string with the game's version.
     */
    public static String getGameVersion() {
        // With versionName "1.0" and versionCode "1" this returns "v1.0.1".
        return String.format("v%s.%s", versionName, versionCode);
    }

    /**
     * Obtains the Android OS version API level.
     *
     * @return The OS version API level.
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Obtains the Android OS version.
     *
     * @return A string with the OS version.
     */
    public static String getOsVersion() {
        // On Android this property gives the kernel version, unlike the API level from
        // getAndroidVersion.
        return System.getProperty("os.version");
    }

    public static String getBuildVersionInc() {
        return Build.VERSION.INCREMENTAL;
    }

    public static int getBuildVersionSDK()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildProduct() {
        return Build.PRODUCT;
    }

    /**
     * Opens a browser window with the given URL.
     *
     * @param browserUrl String with the URL.
     */
    public static void showBrowser(String browserUrl) {
        // ACTION_VIEW lets the system choose an app for the URL's scheme; if no app can handle it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(browserUrl));

        mainActivity.get().startActivity(intent);
    }

    public static void enableAccelerometer() {
        // The flag is set along with the sensor, so a later pause and resume cycle restores the
        // same state.
        accelerometerEnabled = true;
        accelerometer.enable();
    }

    public static void disableAccelerometer() {
        accelerometerEnabled = false;
        accelerometer.disable();
    }

    public static void preloadBackgroundMusic(String filePath) {
        // Empty paths are skipped without calling the player.
        if (filePath.length()>0) {
            Log.d(TAG, "preloadBackgroundMusic: " + filePath);
            backgroundMusicPlayer.preloadBackgroundMusic(filePath);
        }
    }

    public static void playBackgroundMusic(String filePath, boolean loop) {
        if (filePath.length()>0) {
            Log.d(TAG, "playBackgroundMusic: " + filePath);
            backgroundMusicPlayer.playBackgroundMusic(filePath, loop);
        }
    }

    // Google Play Integration

    public boolean m_GooglePlayInitialized = false;

    @Override
    public void onSignInFailed() {
        nativeOnGameCenterLoginFailed();
        // The flag marks that a sign-in attempt has finished, whether it succeeded or failed;
        // gameCircleIsConnected reports the actual sign-in state.
        m_GooglePlayInitialized = true;
    }

    @Override
    public void onSignInSucceeded() {
        m_GooglePlayInitialized = true;
        nativeOnGameCenterLoginSucceed();
    }

    /**
     * Works as an all-or-nothing unlock: percent values under 100 do nothing, and nothing is sent
     * unless the player is signed in when the UI thread runs the check.
     */
    public static void updateAchievement(final String achievementId, final float percent) {
        var activity = mainActivity.get();
        activity.runOnUiThread(() -> {
            if (activity.isSignedIn()) {
                AchievementsClient achievementsClient = PlayGames.getAchievementsClient(activity);
                if (percent >= 100.f) {
                    achievementsClient.unlock(achievementId);
                }
            }
        });
    }

    public static void showAchievementWindow() {
        var activity = mainActivity.get();
        activity.runOnUiThread(() -> {
            if (activity.isSignedIn()) {
                // getAchievementsIntent completes asynchronously; the intent is started only on
                // success, and nothing happens on failure or when the player is not signed in.
                PlayGames.getAchievementsClient(activity)
                        .getAchievementsIntent()
                        .addOnSuccessListener(intent ->
                                activity.startActivityForResult(intent, 9002));
            }
        });
    }

    public static boolean gameCircleIsConnected() {
        return mainActivity.get().isSignedIn();
    }

    public static boolean gameCircleIsInitialized() {
        return mainActivity.get().m_GooglePlayInitialized;
    }

    // Music control

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static float getBackgroundVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    // Haptic Feedback

    public static void playHaptic(String feedbackType) {
        // Every named type falls through to the default, so every input, listed or not, gives a
        // keyboard-tap haptic.
        int hapticType;
        switch (feedbackType) {
            case "light":
            case "medium":
            case "heavy":
            case "error":
            case "selection":
            case "success":
            case "warning":
            default:
                hapticType = HapticFeedbackConstants.KEYBOARD_TAP;
                break;
        }

        // Does nothing until setupOpenGLES has created glView.
        if (glView != null) glView.performHapticFeedback(hapticType);
    }


    // Sound management

    public static int playEffect(String filePath, int loop) {
        // Returns the id from the sound player, which stopEffect, pauseEffect and resumeEffect
        // take back.
        return soundPlayer.playEffect(filePath, loop);
    }

    public static void stopEffect(int soundId) {
        soundPlayer.stopEffect(soundId);
    }

    public static void pauseEffect(int soundId) {
        soundPlayer.pauseEffect(soundId);
    }

    public static void resumeEffect(int soundId) {
        soundPlayer.resumeEffect(soundId);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(float volume) {
        soundPlayer.setEffectsVolume(volume);
    }

    public static void preloadEffect(String filePath) {
        soundPlayer.preloadEffect(filePath);
    }

    public static void unloadEffect(String filePath) {
        soundPlayer.unloadEffect(filePath);
    }

    public static void stopAllEffects() {
        soundPlayer.stopAllEffects();
    }

    public static void pauseAllEffects() {
        soundPlayer.pauseAllEffects();
    }

    public static void resumeAllEffects() {
        soundPlayer.resumeAllEffects();
    }

    public static void end() {
        // Calls end on the music player first, then on the sound player.
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    public static String getGF2PackageName() {
        return packageName;
    }

    public static void terminateProcess() {
	// Kills this process at once, so onPause, onStop and onDestroy are not called.
	android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected SharedPreferences getSharedPreferencesForCurrentUser() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return getSharedPreferences(currentUser, MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    private void showDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // The single Ok button only dismisses the dialog; nothing is reported back to
                    // the caller.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
}

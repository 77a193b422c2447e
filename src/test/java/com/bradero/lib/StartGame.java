/*
 * Launches the game through GameHost and prints the values GF2Activity reports, then each child of
 * its root layout and whether it is shown. It asserts nothing, so it passes unless the launch or a
 * getter throws.
 */
package com.bradero.lib;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would (under Robolectric) and prints what it set up. Not a test:
 * run it with mvn test -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        GF2Activity activity = GameHost.launch().get();
        // isFinishing is false when the activity was not closed during setup.
        System.out.println("GF2Activity resumed: " + !activity.isFinishing());
        System.out.println("save data path: " + GF2Activity.getSaveDataPath());
        System.out.println("OBB directory:  " + GF2Activity.getOBBDirectory());
        System.out.println("OBB file name:  " + GF2Activity.getOBBFilename());
        System.out.println("game version:   " + GF2Activity.getGameVersion());
        System.out.println("language:       " + GF2Activity.getCurrentLanguage());
        System.out.println("package name:   " + GF2Activity.getGF2PackageName());
        ViewGroup screen = activity.findViewById(android.R.id.content);
        ViewGroup mainView = (ViewGroup) screen.getChildAt(0);
        // Children are listed in layout order, the same indices that GF2ActivityTest reads through
        // onScreen.
        for (int i = 0; i < mainView.getChildCount(); i++) {
            System.out.println("on screen:      " + mainView.getChildAt(i).getClass().getSimpleName()
                    + (mainView.getChildAt(i).isShown() ? " (shown)" : " (hidden)"));
        }
    }
}

/*
 * Adds a small debug-menu button to the game's frame layout, created hidden and disabled, and lets
 * callers show or hide it by posting MESSAGE_TOGGLE to a handler. The handler runs toggle on the
 * thread that built this object, so callers on other threads never touch the view directly. Each
 * click tells native code to toggle its debug menu.
 */
package com.bradero.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class GF2CheatsButton
{
    private static final String TAG = "GF2CheatsButton";

    private GF2Activity m_activity;

    private Handler m_handler = null;

    public static final int MESSAGE_TOGGLE = 1;

    native private static void nativeOnToggleDebugMenu();

    private Button m_cheatButton = null;

 private static final int BUTTON_WIDTH = 300;

    public GF2CheatsButton(GF2Activity activity, FrameLayout view)
    {
        m_activity = activity;

        // The no-argument Handler binds to the current thread's Looper, which is the UI thread
        // when the activity builds this object during onCreate.
        m_handler = new Handler()
        {
            public void handleMessage (Message msg)
            {
                // Unknown message codes are ignored.
                switch (msg.what)
                {
                    case MESSAGE_TOGGLE:
                        toggle();
                        break;
                }
            }
        };

        setup(view);
    }

    public void sendMessage(int message)
    {
        m_handler.sendMessage(Message.obtain(m_handler, message));
    }

    private void setup(FrameLayout frameLayout)
    {
         m_cheatButton = new Button(m_activity);
         m_cheatButton.setText("debug menu");
        m_cheatButton.setHeight(30);
        m_cheatButton.setWidth(BUTTON_WIDTH);
        m_cheatButton.setX(0);
        m_cheatButton.setY(0);
        m_cheatButton.setTextSize(10);

        // define layout parameters for wrapping the content
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        m_cheatButton.setLayoutParams(params);

        // This is the CHEAT MENU OPEN BUTTON press
        m_cheatButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.i(TAG, "[AMT] Cheats opened");

                // A click already arrives on the UI thread, so runOnUiThread runs the native call
                // at once rather than posting it.
                m_activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        nativeOnToggleDebugMenu();
                    }
                });
            }
        });

        m_cheatButton.setVisibility(View.GONE);
        m_cheatButton.setEnabled(false);

        // Add to frameLayout
        frameLayout.addView(m_cheatButton);
    }

    private void toggle()
    {
        if (m_cheatButton.getVisibility() == View.GONE)
        {
            m_cheatButton.setVisibility(View.VISIBLE);
            m_cheatButton.setEnabled(true);
            // Places the button flush with the right edge: with a screenWidth of 1920, x is 1920 -
            // 300 = 1620.
            m_cheatButton.setX(GF2Renderer.screenWidth - BUTTON_WIDTH);
        }
        else
        {
            m_cheatButton.setVisibility(View.GONE);
            m_cheatButton.setEnabled(false);
        }
    }

}

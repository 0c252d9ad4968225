/*
 * The start of the program (README), not a test: Robolectric hosts the app, the backend stand-in
 * runs on 127.0.0.1 and the "licence.host" setting points Update at it. The launcher activity is
 * started as Android starts it, then each screen it opens, and what each one shows is printed.
 * The activation code typed into Update is -Dcode=... (empty by default).
 */
package com.weldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("licence.host", backend.url("/auth"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                idle();
                show(screen);
                EditText code = screen.findViewById(R.id.activation_code);
                if (code != null) {
                    // Update: the user types the code and presses Activate; the answer shows.
                    code.setText(System.getProperty("code", ""));
                    System.out.println("> activation code \"" + code.getText() + "\", Activate");
                    TextView status = screen.findViewById(R.id.update_status);
                    screen.findViewById(R.id.activate).performClick();
                    for (int i = 0; i < 1000 && status.getText().toString().equals(screen.getString(R.string.update_checking)); i++) {
                        Thread.sleep(10);
                        idle();
                    }
                    show(screen);
                } else if (screen instanceof Intro) {
                    System.out.println("> Enter");
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
                intent = shadowOf(screen).getNextStartedActivity();
            }
        } finally {
            backend.stop();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void show(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "]");
        print(screen.getWindow().getDecorView());
    }

    /** Prints the text of each shown TextView (buttons and fields included). */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

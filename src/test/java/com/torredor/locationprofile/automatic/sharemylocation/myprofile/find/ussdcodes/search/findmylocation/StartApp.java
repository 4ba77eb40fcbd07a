/*
 * Taps OK on the launcher and builds the home screen from the intent that was started. It then
 * walks the screen's view tree depth first, printing each view's class, id name and text, indented
 * two more spaces per level.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in its host, Robolectric. Starts the launcher,
 * WebPageAct, presses OK and prints the views of the home screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        WebPageAct launcher = Robolectric.setupActivity(WebPageAct.class);
        launcher.findViewById(R.id.btn_ok_web).performClick();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(StartUpActivity.class, home).setup().get();
        System.out.println("Home screen (" + screen.getClass().getSimpleName() + "):");
        print(screen.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views without an id print no name; others print their resource entry name, for example "
        // #locations".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Any TextView subclass, buttons included, also prints its current text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

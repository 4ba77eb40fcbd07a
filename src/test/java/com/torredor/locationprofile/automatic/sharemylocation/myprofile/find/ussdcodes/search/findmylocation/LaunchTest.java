/*
 * Starts the launcher screen WebPageAct and checks that it loads its policy page into the WebView.
 * Tapping OK must then start StartUpActivity and finish the launcher.
 */
package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void okOpensTheHomeScreenAndFinishes() {
        WebPageAct activity = Robolectric.setupActivity(WebPageAct.class);
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("https://policy.example/2018/07/privacypolicy.html", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.btn_ok_web).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes, so it does not stay underneath the home screen.
        assertTrue(activity.isFinishing());
    }
}

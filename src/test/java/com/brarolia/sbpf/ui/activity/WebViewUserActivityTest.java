/*
 * Starts WebViewUserActivity under Robolectric with a url extra. It checks that the activity loads
 * that page with mixed content refused, that the page's finishActivity bridge closes it, and that
 * a key other than back leaves it open.
 */
package com.brarolia.sbpf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarolia.sbpf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewUserActivityTest {

    @Test
    public void loadsTheGivenPageWhoseFinishActivityBridgeClosesIt() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://app.example/h5/agreement");
        WebViewUserActivity activity = Robolectric.buildActivity(WebViewUserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://app.example/h5/agreement", webView.getUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The bridge is registered under its method's name; setAccessible allows the reflective
        // call when the bridge's class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("finishActivity");
        Method finish = bridge.getClass().getDeclaredMethod("finishActivity");
        finish.setAccessible(true);
        finish.invoke(bridge);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKeyOtherThanBackLeavesThePageOpen() {
        Intent intent = new Intent().putExtra("url", "http://app.example/h5/agreement");
        WebViewUserActivity activity = Robolectric.buildActivity(WebViewUserActivity.class, intent).setup().get();
        // A full press, down then up, so handling on either event is covered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.isFinishing());
    }
}

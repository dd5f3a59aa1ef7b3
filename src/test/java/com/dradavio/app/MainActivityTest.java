/*
 * Robolectric tests drive the ZnProxy plugin the way page script would: set posts a bridge message
 * to the WebView's androidBridge interface, drains the loopers and reads back the JavaScript the
 * bridge evaluated in reply. The statically imported override field records the proxy override
 * last applied, so tests check both the reply and that field.
 */
package com.dradavio.app;

import static org.junit.Assert.*;
import static org.chromium.support_lib_glue.SupportLibReflectionUtil.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import com.getcapacitor.MessageHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own started activity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    // Calls ZnProxy.set as the page does; returns the answer.
    private String set(String options) {
        WebView webView = activity.getBridge().getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge"))
            .postMessage("{callbackId:'1',pluginId:'ZnProxy',methodName:'set',options:" + options + "}");
        // Runs work posted to other loopers first, then the main looper takes any reply they post
        // back.
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void startsBridgeWithZnProxy() {
        assertNotNull(activity.getBridge().getPlugin("ZnProxy"));
    }

    @Test
    public void setSetsAndClearsProxy() {
        assertTrue(set("{type:'socks5',host:'a.bc',port:1080}").contains("success\":true"));
        assertEquals("[[[*, socks5://a.bc:1080]], [localhost]]", override);
        assertTrue(set("{type:'http',host:'a.bc',port:80}").contains("success\":true"));
        assertEquals("[[[*, http://a.bc:80]], [localhost]]", override);
        assertTrue(set("{type:'direct'}").contains("success\":true"));
        assertNull(override);
    }

    @Test
    public void setRejectsBadProxy() {
        // Covers a localhost host, a port just past 65535 and an unsupported type.
        for (String options : new String[] {"{type:'http',host:'localhost',port:80}", "{type:'http',host:'a.bc',port:65536}", "{type:'ftp',host:'a.bc',port:21}"}) {
            assertTrue(options, set(options).contains("bad_proxy"));
        }
    }
}

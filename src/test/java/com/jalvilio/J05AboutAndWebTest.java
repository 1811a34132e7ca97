/*
 * Covers the about page and the in-app web page. AboutActivity is started directly and must show
 * its version text. WebActivity is reached from the Me tab's contact entry, and the test drives
 * its WebView through Robolectric's ShadowWebView: title updates, links loading in place, and Back
 * walking the page history before it would close the screen. A WebActivity started without a URL
 * closes at once.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.jalvilio.activity.*;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** J05: the about page, started by its intent, and the in-app web page the Me tab opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J05AboutAndWebTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void aboutShowsItsText_meTabOpensWebPage() throws Exception {
        // The about page is built directly from its class, with no login or extras.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(texts(about.getWindow().getDecorView()).contains("示例课堂1.1.6"));

        ClassGroupMainActivity main = meTab(newPhone());
        tap(main, R.id.fragment_my_center_contact_us_layout);
        WebActivity web = start(started(WebActivity.class));
        WebView view = web.findViewById(R.id.activity_webview_webview);
        ShadowWebView page = shadowOf(view);
        assertEquals("http://articles.example/contact-us", page.getLastLoadedUrl());
        // The shadow's history is filled by hand so that goBack has an earlier entry to return to.
        page.pushEntryToHistory(page.getLastLoadedUrl());

        // the page's title replaces the title bar's
        page.getWebChromeClient().onReceivedTitle(view, "联系我们页面");
        assertTrue(texts(web.getWindow().getDecorView()).contains("联系我们页面"));

        // a link opens in this page, and back goes back through the page's history
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://articles.example/contact-us/mail"));
        assertEquals("http://articles.example/contact-us/mail", page.getLastLoadedUrl());
        page.pushEntryToHistory(page.getLastLoadedUrl());
        assertNull(nextStarted(web));
        // Back is consumed while there is history: it calls goBack once, returns to the first URL,
        // and leaves the activity open.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
        assertEquals("http://articles.example/contact-us", view.getUrl());
        assertFalse(web.isFinishing());
    }

    @Test
    public void webPageWithoutUrlCloses() {
        // An intent with no URL extra makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }
}

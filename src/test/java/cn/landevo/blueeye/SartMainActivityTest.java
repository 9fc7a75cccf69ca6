/*
 * Tests call SartMainActivity's WebView callbacks by hand instead of loading real pages. setUp
 * builds the activity, then fetches its WebView, that view's Robolectric shadow and the
 * WebViewClient the activity installed. Each test invokes client or chrome-client methods directly
 * and checks the shadow, the started intents or the shown dialogs. Requests are faked with a
 * dynamic proxy.
 */
package cn.landevo.blueeye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SartMainActivityTest {

    private SartMainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // A fresh activity for each test; setup() runs through resume, so the first load and the
        // progress dialog have already happened.
        activity = Robolectric.buildActivity(SartMainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
    }

    @Test
    public void opensShopPageAndShowsProgressUntilItIsLoaded() {
        // Built from the shop_id string resource, so the expected URL follows that resource if it
        // changes.
        String url = "http://shop.vendor.example/index/" + activity.getString(R.string.shop_id) + ".html";
        assertEquals(url, shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The latest dialog is taken as the progress dialog, so it must be the last one shown
        // during setup.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("信息提示", shadowOf(progress).getTitle().toString());
        assertTrue(progress.isShowing());

        // Stands in for the end of a real page load; the activity has to dismiss the progress
        // dialog here.
        client.onPageFinished(webView, url);
        assertFalse(progress.isShowing());
    }

    @Test
    public void appLinksOpenOtherAppsAndWebLinksStay() {
        // Each of these schemes must be claimed by the client (true) and turned into an
        // ACTION_VIEW intent with the same URL; getNextStartedActivity consumes the intent, so
        // each pass sees only its own.
        for (String url : new String[] {"weixin://dl/business", "alipays://platformapi/startapp", "tel://10086"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // Returning false leaves an https link to the WebView, and no intent may be started for
        // it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.vendor.example/index/2.html")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checkActivities(true), starting an activity that nothing resolves fails. The client
        // must still claim the link without throwing and without handing it back to the WebView.
        shadowOf(activity.getApplication()).checkActivities(true); // no app takes the link
        assertTrue(client.shouldOverrideUrlLoading(webView, request("weixin://dl/business")));
    }

    @Test
    public void bundledStaticFilesAreServedOfflineOthersFromNetwork() throws Exception {
        // A path under /static/ must be answered from the asset offline_res/static/..., byte for
        // byte, with a text/css type and UTF-8 encoding.
        WebResourceResponse css = client.shouldInterceptRequest(webView, "http://shop.vendor.example/static/css/app.css");
        assertEquals("text/css", css.getMimeType());
        assertEquals("UTF-8", css.getEncoding());
        assertArrayEquals(activity.getAssets().open("offline_res/static/css/app.css").readAllBytes(),
                css.getData().readAllBytes());

        // A null response leaves the request to the WebView's own network load.
        assertNull(client.shouldInterceptRequest(webView, "http://shop.vendor.example/static/js/app.js"));
    }

    @Test
    public void badCertificateCancelsLoading() {
        List<String> calls = new ArrayList<>();
        // The handler only records which method was called; the SslError is null, so the client
        // must decide without reading it.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                calls.add("cancel");
            }

            @Override
            public void proceed() {
                calls.add("proceed");
            }
        }, null);
        // Exactly one cancel and no proceed.
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void locationIsGivenOnlyWhenTheUserAllowsIt() {
        List<String> answers = new ArrayList<>();
        // The positive button is tested first and the negative one second; each callback records
        // origin, allow and retain.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            int answered = answers.size();
            shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://shop.vendor.example",
                    (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
            // Showing the prompt only opens a dialog, and the callback must not fire until a
            // button is clicked.
            assertEquals(answered, answers.size()); // asked, not yet answered
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // retain is false both times, so neither answer is meant to be remembered.
        assertEquals(List.of("http://shop.vendor.example true false", "http://shop.vendor.example false false"), answers);
    }

    @Test
    public void backKeyGoesBackOnlyWithWebHistory() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history the key must not trigger goBack; the return value is not checked in this
        // case.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, shadowWebView.getGoBackInvocations());

        // Two entries give the shadow a page to go back to.
        shadowWebView.pushEntryToHistory(shadowWebView.getLastLoadedUrl());
        shadowWebView.pushEntryToHistory("http://shop.vendor.example/index/2.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowWebView.getGoBackInvocations());
    }

    /**
     * Every interface method returns the parsed Uri, so the proxy only works for code that reads
     * getUrl(); a method with another return type would fail with a ClassCastException.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}

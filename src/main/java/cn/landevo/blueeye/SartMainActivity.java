/*
 * Shows a full-screen WebView page whose address is built from the shop_id string resource, and
 * sends payment, phone and app-scheme links out to other apps. onCreate sets up the view and a
 * progress dialog. It also installs a Chrome client that asks the user before granting
 * geolocation, and a WebView client that hands links off, rejects pages with certificate errors
 * and closes the progress dialog when a page finishes. Before the first load,
 * fetchOfflineResources fills offlineResources from the offline_res assets, and
 * shouldInterceptRequest serves matching requests from those assets instead of the network. The
 * Back key walks the WebView history before leaving the activity.
 */
package cn.landevo.blueeye;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SartMainActivity extends AppCompatActivity {

    WebView mWebview; // 定义webview
    private ProgressDialog progressBar;  // 显示加载进度条

    /**
     * Read from the shop_id string resource in onCreate and used as the file name part of the page
     * path, so a value of 123 yields index/123.html.
     */
    private String shopId="";   // 定制号
    /**
     * Asset names found directly under offline_res, filled once by fetchOfflineResources before
     * the first load and afterwards only read by shouldInterceptRequest, which the WebView calls
     * off the main thread.
     */
    private final Set<String> offlineResources=new HashSet<>();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sart_main);

        // 读取ID
        shopId = getString(R.string.shop_id);

        // The immersive sticky flag exists only from KitKat, so older devices keep their system
        // bars; together these flags hide the status and navigation bars and lay the content out
        // beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // 定义webview
        mWebview = findViewById(R.id.webview);
        WebSettings mWebSettings = mWebview.getSettings();
        mWebSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        // debug
        WebView.setWebContentsDebuggingEnabled(true);

        String str_url = "http://shop.vendor.example/index/" + shopId + ".html"; //拼接url链接

        mWebSettings.setJavaScriptEnabled(true); //启用js

        mWebview.setFocusable(true); //启用webview接受键盘输入

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条风格，不给滚动条留空间，滚动条覆盖在网页边缘

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        // Shown before loading starts and dismissed only in onPageFinished, so it stays up until
        // the first page completes.
        progressBar = ProgressDialog.show(SartMainActivity.this, "信息提示", "网络可能有点慢，正在努力加载,请耐心等待！");

        mWebSettings.setAppCacheEnabled(false);
        mWebSettings.setUserAgentString("User-Agent:Android");
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置渲染优先级

        mWebview.setWebChromeClient(new WebChromeClient() {
            // 监听页面加载进度
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // The prompt appears on every request, because passing false as the last argument to
            // invoke means the answer is not retained for the origin.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // 询问用户是否允许网页获取位置
                new AlertDialog.Builder(SartMainActivity.this).setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false)).show();
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String url_str = url.toString();
                if (url_str.startsWith("weixin://") || url_str.startsWith("alipays://") || url_str.startsWith("tel://") || "pay.vendor.example".equals(url.getHost())) {
                    // 如果匹配上，就新建一个意图，用于启动一个Activity
                    Map extraHeaders = new HashMap();
                    extraHeaders.put("Referer", "pay.vendor.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_str));
                    // startActivity throws ActivityNotFoundException when no installed app takes
                    // the scheme, for example a tel link on a device without a dialer; the error
                    // is only logged.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }else if(url_str.startsWith("http:") && url_str.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, request);
                }else{
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时一律拒绝加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, not just the first; the isShowing check makes later
                // calls do nothing once the dialog is gone.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d("WebViewActivity", "shouldInterceptRequest thread id: " + Thread.currentThread().getId());

                // The key is the text after the slash that starts the last "/static", so a URL
                // ending in /a/static/app.js gives static/app.js, which is compared whole against
                // the stored asset names.
                int index = url.lastIndexOf("/static");

                if (index != -1) {
                    String reqStaticUrl = url.substring(index + 1);

                    if (offlineResources.contains(reqStaticUrl)) {
                        // Files ending in .js get application/x-javascript, .css gets text/css,
                        // and anything else is labelled text/html; all are declared UTF-8.
                        String mimeType =reqStaticUrl.endsWith(".js")
                                    ? "application/x-javascript"
                                    : reqStaticUrl.endsWith(".css")
                                        ? "text/css"
                                        : "text/html";

                        // If the asset cannot be opened, the exception is logged and the request
                        // falls through to the network path below.
                        try {
                            InputStream inputStream = getAssets().open("offline_res/" + reqStaticUrl);
                            Log.i("shouldInterceptRequest", "use offline resource for: " + url);
                            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.i("shouldInterceptRequest", "load resource from internet, url: " + url);
                // The base class returns null, which tells the WebView to fetch the resource from
                // the network itself.
                return super.shouldInterceptRequest(view, url);
            }
        });
        //设置缓存与数据库目录
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath()+"/webcache";
        mWebSettings.setAppCachePath(appCacheDir);//设置  Application Caches 缓存目录
        mWebSettings.setDatabasePath(appCacheDir);
        // This runs after the earlier setAppCacheEnabled(false), so the app cache ends up enabled
        // under cacheDir/webcache, which also serves as the database path.
        mWebSettings.setAppCacheEnabled(true);
        // clearCache(true) also deletes disk cache files, and clearHistory leaves nothing for
        // onKeyDown to go back to, so each launch starts from a fresh load.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        // Must run before loadUrl so offlineResources is filled before the first intercepted
        // request.
        fetchOfflineResources();
        // 加载URL
        mWebview.loadUrl(str_url);
    }

    /**
     * While there is history, Back is consumed to go back one page; otherwise the default handling
     * closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to
        // the default
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists only the direct entries of the offline_res asset folder. A null list or an IOException
     * leaves the set empty, so every request then goes to the network.
     */
    private void fetchOfflineResources() {
        AssetManager assetManager = getAssets();
        try {
            String[] files = assetManager.list("offline_res");
            if (files != null) {
                Collections.addAll(offlineResources, files);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

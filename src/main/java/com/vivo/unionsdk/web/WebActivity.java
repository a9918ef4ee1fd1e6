/*
 * Hosts a full-screen WebView page inside a host activity and exposes a JavaScript bridge named
 * "AppWebClient" through which the page reports account login and logout, payment results and
 * other events to native managers. onCreate builds the views, configures the WebView, reads
 * pageType and forceKillGame from params and loads the "webUrl" param. Each bridge method except
 * close first checks currentUrl with isTrustedUrl. currentUrl is written on the UI thread and read
 * by bridge calls, which WebView delivers on its own thread. onDestroy runs handleExit, which acts
 * according to pageType, and then tears the WebView down.
 */
package com.vivo.unionsdk.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.sdkplugin.AntiAddictionManager;
import com.vivo.sdkplugin.account.LoginReporter;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.lifecycle.OpenIdManager;
import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.DensityUtil;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";

    private WebView webView;
    /**
     * Holds the loaded URL with from=native appended; the logout handler reuses it to rewrite
     * analytics cookies.
     */
    private String url;
    /**
     * Holds the last URL accepted for loading, which every gated bridge method checks; volatile
     * because bridge calls read it from a thread other than the UI thread.
     */
    private volatile String currentUrl;

    /**
     * Set by onVivoAccountLogin on the bridge thread and read by handleExit during onDestroy;
     * while false on a pageType 0 page, a finishing exit reports a failed login.
     */
    private AtomicBoolean loggedIn = new AtomicBoolean(false);
    /**
     * Stays -1 unless the "pageType" param parses; handleExit treats 0 as a login page, 1 as a
     * payment page and ignores any other value.
     */
    private int pageType = -1;
    private TextView errorView;
    private ProgressBar progressBar;
    /**
     * Set by the bridge's clearHistory for a nonzero step and consumed once, in
     * doUpdateVisitedHistory.
     */
    private boolean clearHistoryOnLoad;
    /**
     * Parsed from the "forceKillGame" param; when true, a back press with no in-page history kills
     * the process.
     */
    private boolean forceKillGame = false;
    public WebActivity(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    /**
     * Registered under "AppWebClient" only by loadWebUrl. Most methods wrap their work in
     * try/catch and pass any Throwable to StabilityReporter, so failures do not reach the WebView.
     */
    class JsBridge {
        @JavascriptInterface
        public void onVivoAccountLogin(final String data) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                // Set before closePage runs, so handleExit in the resulting onDestroy does not
                // also report a failed login.
                loggedIn.set(true);
                final String openId = WebCookieUtil.parseAccountInfo(data).getOpenId();
                final LoginResult loginResult = WebCookieUtil.parseUserInfo(data);
                WebManager.getInstance().setLoginResult(loginResult);
                LoginReporter.getInstance().report(appType, loginResult, null);
                // On the UI thread: notify listeners with code 0, pass the raw data to PayManager,
                // then close the page.
                ThreadUtils.runOnUiThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        WebManager.getInstance().notifyLoginResult(0, loginResult, -1);
                        PayManager.getInstance().onAccountLogin(data);
                        closePage();
                    }
                });
                ThreadUtils.runOnWorkerThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        OpenIdManager.getInstance(activity).requestOpenId(loginResult, openId);
                    }
                });
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void onVivoAccountLogout(int loginState) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                if (loginState == 1) {
                    clearAllCookie();
                    if (webView != null) {
                        WebCookieUtil.writeAnalyticsCookies(activity, url);
                    }
                }
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void clearAllCookie() {
            try {
                LOG.e("CookieShareManager", "clearAllCookie!!!");
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                WebCookieUtil.clearCookies();
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }
        @JavascriptInterface
        public void addAccountSecretParam(String param) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                WebCookieUtil.addAccountSecret(activity, param);
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public String getFingerCode() {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return "";
                }
                return SdkSession.getInstance().getFingerCode();
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
                return "";
            }
        }

        @JavascriptInterface
        public void onPayResult(final int cpCode, String uuid, String cpOrder) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                PayManager.getInstance().onPayResult(cpCode, uuid, cpOrder);
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void restartPay(String type, String t) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                LOG.d(TAG, "restartPay, cpt=" + type + ", t=" + t);
                PayManager.getInstance().restartPay(activity);
            } catch (Throwable th) {
                StabilityReporter.getInstance().report(th, true);
            }
        }

        @JavascriptInterface
        public void clearHistory(int loadStep) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                if (loadStep == 0) {
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.clearHistory();
                            }
                        });
                    }
                } else {
                    // history is cleared on the next visited-history update
                    clearHistoryOnLoad = true;
                }
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void close() {
            closePage();
        }

        @JavascriptInterface
        public void doAntiAddiction(String extInfo, boolean showWarning) {
            LOG.i(TAG, "doAntiAddiction");
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                AntiAddictionManager.getInstance().handleAntiAddiction(activity.getApplicationContext(), extInfo, showWarning);
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void forceKillGame() {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                Helpers.killCurrentProcess();
            } catch (Throwable t) {
                StabilityReporter.getInstance().report(t, true);
            }
        }
    }

    /**
     * Uses webView and progressBar, so it must run after initViews. setCacheMode is called twice;
     * the later call wins, so pages load with LOAD_NO_CACHE.
     */
    private void initWebSettings() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        ws.setDomStorageEnabled(true);
        ws.setSavePassword(false);
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Removes interface names that some older system WebViews register by default, so pages
        // see only the bridge added by loadWebUrl.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (clearHistoryOnLoad) {
                    if (webView != null) {
                        clearHistoryOnLoad = false;
                        webView.clearHistory();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.d(TAG, "onPageFinished" + url);
                // The bar is shown on page start, filled by onProgressChanged and hidden here.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                super.onReceivedError(view, request, error);
                LOG.d(TAG,"onReceivedError, don not deal");
                try {
                    if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LOG.e(TAG, "onReceivedError, error = " + error.getErrorCode() + ", msg = " + error.getDescription());
                    }
                    if (request == null) {
                        return;
                    }
                    LOG.e(TAG, "onReceivedError, request = " + request.getUrl());
                } catch (Throwable t) {
                    LOG.e(TAG, "onReceivedError", t);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                LOG.d(TAG, "shouldOverrideUrlLoading：" + url);
                if (URLUtil.isNetworkUrl(url)) {
                    if (!DomainWhitelist.isTrustedDomain(url)) {
                        LOG.e(TAG, "shouldOverrideUrlLoading, not trust domain, refuse accessing..");
                        return true;
                    }
                    // Updated before loading, so bridge calls from the new page are checked
                    // against its own URL.
                    currentUrl = url;
                    String lastUrl = view.getUrl();
                    LOG.d(TAG, "lastUrl=" + lastUrl);
                    // Without a current page there is no Referer to send. Otherwise the previous
                    // URL, reduced by getPureUrl, is sent as Referer, and the load falls back to a
                    // plain loadUrl if that step throws.
                    if (TextUtils.isEmpty(lastUrl)) {
                        view.loadUrl(url);
                    } else {
                        HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
                        try {
                            additionalHttpHeaders.put("Referer", UrlHelpers.getPureUrl(view.getUrl()));
                            view.loadUrl(url, additionalHttpHeaders);
                        } catch (Exception e) {
                            LOG.d(TAG, "append referer exception", e);
                            view.loadUrl(url);
                        }
                    }
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // Hands download URLs to an external browser. If the view itself had navigated to that
        // URL, it goes back one entry.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Helpers.openByBrowser(activity, url);
                if (TextUtils.equals(url, webView.getUrl())) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * For pageType 0, reports login failure (code 1, null result) only if no login arrived and the
     * activity is finishing. For pageType 1, resumes a pending payment. Other values do nothing.
     */
    private void handleExit() {
        switch (pageType) {
            case 0:
                if (!loggedIn.get() && activity.isFinishing()) {
                    WebManager.getInstance().notifyLoginResult(1, null, -1);
                }
                break;
            case 1:
                if (PayManager.getInstance().isPayPending()) {
                    PayManager.getInstance().resumePay(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stacks the WebView, a full-size errorView hidden by default, and a 2dp-high horizontal
     * progress bar at the top in one RelativeLayout, then sets it as the content view.
     */
    private void initViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout view = new RelativeLayout(activity);

        webView = new WebView(activity);
        view.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        errorView = new TextView(activity);
        RelativeLayout.LayoutParams errorViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        errorViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(errorView, errorViewLp);
        errorView.setText("请检查网络或稍后再试");
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);

        // While errorView is visible, every touch is consumed; ACTION_UP hides it and reloads the
        // page. While it is hidden, touches pass to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        errorView.setVisibility(View.GONE);
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, 2.0f));
        view.addView(progressBar, lp);
        activity.setContentView(view);
    }

    /**
     * Does nothing for an empty URL. A URL failing isTrustedUrl removes the bridge and is not
     * loaded. Otherwise it attaches the bridge, appends from=native, and writes analytics cookies
     * for the final URL before loading it, so the first request carries them.
     */
    protected void loadWebUrl(final String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        if (!isTrustedUrl(webUrl)) {
            if (webView != null) {
                webView.removeJavascriptInterface("AppWebClient");
            }
            return;
        }
        if (webView != null) {
            webView.addJavascriptInterface(new JsBridge(), "AppWebClient");
            HashMap<String, String> additionalParams = new HashMap<>();
            additionalParams.put("from", "native");
            url = UrlHelpers.appendParams(webUrl, additionalParams);
            WebCookieUtil.writeAnalyticsCookies(activity, url);
            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initWebSettings();
        setPageType(params.get("pageType"));
        loadWebUrl(params.get("webUrl"));
        if (!TextUtils.isEmpty(params.get("forceKillGame"))) {
            forceKillGame = Boolean.parseBoolean(params.get("forceKillGame"));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (forceKillGame) {
            Helpers.killCurrentProcess();
        }
        return super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        handleExit();
        try {
            if (webView != null) {
                webView.clearHistory();
                webView.removeAllViews();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            LOG.d(TAG,"onDestroy", e);
        }
        super.onDestroy();
    }

    @Override
    protected void lockScreenOrientation() {
        try {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            LOG.e(TAG, "lockScreenOrientation exception:" + e.getMessage());
        }
    }

    /**
     * Checks whether the url is an http(s) url without user info whose host ends with a trusted domain.
     *
     * @return This url is trusted
     */
    private boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            return false;
        }
        String[] validServers = new String[]{".portal-cn.example", ".portal.example"};
        Uri uri = Uri.parse(url);
        if (uri.getUserInfo() != null) {
            return false;
        }
        String realHost = uri.getHost();
        LOG.d(TAG, "[+]real url host is: " + realHost);
        // A host containing a backslash is rejected outright.
        if (realHost.contains("\\")) {
            return false;
        }

        // Matching uses endsWith on suffixes that begin with a dot, so a subdomain of either
        // domain passes, but a host equal to a suffix without its leading dot fails.
        for (int i = 0; i < validServers.length; i++) {
            String validServer = validServers[i];
            if (realHost.endsWith(validServer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example "1" gives 1. An empty or non-numeric string keeps -1, which handleExit ignores.
     */
    private void setPageType(String pageTypeString) {
        try {
            if (!TextUtils.isEmpty(pageTypeString)) {
                pageType = Integer.valueOf(pageTypeString);
            }
        } catch (NumberFormatException e) {
            LOG.i(TAG, e.toString());
        }
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9527:
                if (grantResults.length > 0) {
                    int permission = grantResults[0];
                }
                break;
        }
    }
}

package com.nordevik.android.platform;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for vivo's sign-in and pay pages, which are not rebuilt: under Robolectric a WebView runs no
 * page, so this plays the page the game opened by calling its AppWebClient bridge as the page's script would.
 */
final class VivoPage {
    private static final String LOGIN_PAGE = "https://login.portal.example/union/login";

    /** The vivo page the game opened last: the host activity built from the intent it started. */
    static ActivityController<PluginActivity> page(Activity game) throws Exception {
        Intent intent = null;
        // Up to 100 settle rounds for the game to start the page.
        for (int i = 0; i < 100 && intent == null; i++) {
            Game.settle();
            intent = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull("no vivo page opened", intent);
        // All started intents are drained and only the last is kept, so a later call sees only
        // newer pages.
        for (Intent later = intent; later != null; later = shadowOf(game).getNextStartedActivity()) {
            intent = later;
        }
        // Every call builds a new PluginActivity instance from the intent.
        return Robolectric.buildActivity(PluginActivity.class, intent).setup();
    }

    static WebView web(ActivityController<PluginActivity> page) {
        ViewGroup root = page.get().findViewById(android.R.id.content);
        // The same layout assumption as in ShellAccountRoleTest: the WebView is the first child of
        // the first child.
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** Plays the page: calls its AppWebClient bridge as the page's script would. */
    static void call(ActivityController<PluginActivity> page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("AppWebClient");
        // Every declared method with this name is invoked, so an overload with other parameter
        // types makes invoke throw IllegalArgumentException.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                // args must fit the parameters after unboxing; for example, onPayResult gets int,
                // String, String.
                m.invoke(bridge, args);
            }
        }
        Game.settle();
    }

    /** The player signs in on the login page the game opened as the vivo account openId. */
    static String signIn(Activity game, String openId) throws Exception {
        // The cookies must be set before the call, because the bridge reads the account from the
        // page's cookies.
        CookieManager.getInstance().setCookie(LOGIN_PAGE, "vvf_subopenid=" + openId);
        CookieManager.getInstance().setCookie(LOGIN_PAGE, "vvf_opentoken=tk" + openId);
        call(page(game), "onVivoAccountLogin", LOGIN_PAGE);
        return openId;
    }

    /** The player leaves the page (back) without a result. */
    static void leave(ActivityController<PluginActivity> page) throws Exception {
        // The back press is followed by the rest of the lifecycle that closing the page would run.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        Game.settle();
    }
}

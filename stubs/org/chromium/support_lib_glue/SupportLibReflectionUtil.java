// Stand-in for the device's Chromium WebView: an installed WebView whose glue offers the proxy override alone.
package org.chromium.support_lib_glue;

import android.content.pm.PackageInfo;
import android.webkit.WebView;
import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class SupportLibReflectionUtil extends ShadowWebView {
    // The override in force, as [[[scheme filter, proxy URL]], [bypass rules]]; null once cleared.
    public static String override;

    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        info.versionName = "120.0";
        return info;
    }

    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return SupportLibReflectionUtil.class.getClassLoader();
    }

    public static InvocationHandler createWebViewProviderFactory() {
        // Arguments: (rules, bypassRules, listener, executor) to set, (listener, executor) to clear
        InvocationHandler proxyController = (proxy, method, args) -> {
            override = args.length == 4 ? Arrays.deepToString(Arrays.copyOf(args, 2)) : null;
            ((Executor) args[args.length - 1]).execute((Runnable) args[args.length - 2]);
            return null;
        };
        return (proxy, method, args) -> method.getName().equals("getProxyController") ? proxyController : new String[] {"PROXY_OVERRIDE:3"};
    }
}

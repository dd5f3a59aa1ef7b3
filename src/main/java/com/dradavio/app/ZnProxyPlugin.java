/*
 * Lets web code route the WebView's traffic through a SOCKS5 or HTTP proxy, or clear that
 * override. The call is rejected when proxy override is unsupported or the host, port or type
 * fails checks. Otherwise it resolves once ProxyController reports the change.
 */
package com.dradavio.app;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.concurrent.Executor;
import java.util.regex.Pattern;

@CapacitorPlugin(name = "ZnProxy")
public class ZnProxyPlugin extends Plugin {
    /**
     * Accepts dotted hostnames whose last label has two or more characters, dotted-quad IPv4 with
     * octets not range-checked, or bracketed IPv6; a bare name like localhost fails.
     */
    private static final Pattern HOST = Pattern.compile("^(?:[A-Za-z0-9-]+\\.)+[A-Za-z0-9-]{2,}$|^\\d{1,3}(?:\\.\\d{1,3}){3}$|^\\[[0-9A-Fa-f:]+\\]$");
    /**
     * Runs the completion callback on the thread ProxyController calls it from.
     */
    private final Executor direct = Runnable::run;

    @PluginMethod
    public void set(PluginCall call) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            call.reject("proxy_not_supported");
            return;
        }
        String type = call.getString("type", "direct");
        if ("direct".equals(type)) {
            ProxyController.getInstance().clearProxyOverride(direct, call::resolve);
            return;
        }
        String host = call.getString("host", "");
        Integer port = call.getInt("port");
        // Example: host example.com, port 8080, type http passes; port 0, no port or type socks4
        // is rejected.
        if (!HOST.matcher(host).matches() || port == null || port < 1 || port > 65535 || (!"socks5".equals(type) && !"http".equals(type))) {
            call.reject("bad_proxy");
            return;
        }
        try {
            ProxyConfig config = new ProxyConfig.Builder().addProxyRule(("socks5".equals(type) ? "socks5://" : "http://") + host + ":" + port).addBypassRule("localhost").build();
            ProxyController.getInstance().setProxyOverride(config, direct, call::resolve);
        } catch (IllegalArgumentException e) {
            // Retry with the "socks://" scheme when "socks5://" is rejected
            ProxyConfig config = new ProxyConfig.Builder().addProxyRule(("socks5".equals(type) ? "socks://" : "http://") + host + ":" + port).addBypassRule("localhost").build();
            ProxyController.getInstance().setProxyOverride(config, direct, call::resolve);
        }
    }
}

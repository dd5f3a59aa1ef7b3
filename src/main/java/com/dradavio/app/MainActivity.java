/*
 * Starts the Capacitor bridge activity with the ZnProxy plugin registered, so web code can call
 * its set method.
 */
package com.dradavio.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register custom plugins before super.onCreate
        registerPlugin(ZnProxyPlugin.class);
        super.onCreate(savedInstanceState);
    }
}

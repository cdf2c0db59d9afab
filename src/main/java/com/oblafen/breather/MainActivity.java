package com.oblafen.breather;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.oblafen.breather.audioroute.AudioRoutePlugin;
import com.oblafen.breather.plugins.clipboardpatterns.ClipboardPatternsPlugin;
import com.oblafen.breather.plugins.phoneauth.PhoneAuthPlugin;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AudioRoutePlugin.class);
        registerPlugin(ClipboardPatternsPlugin.class);
        registerPlugin(PhoneAuthPlugin.class);
        super.onCreate(savedInstanceState);
    }
}

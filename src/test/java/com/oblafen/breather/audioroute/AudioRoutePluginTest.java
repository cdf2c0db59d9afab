package com.oblafen.breather.audioroute;

import static android.media.AudioDeviceInfo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;

import com.oblafen.breather.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioRoutePluginTest {
    private AppHost host;
    private ShadowAudioManager audio;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        audio = shadowOf((AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE));
    }

    /** A device whose port has the role the system gives it: sink for outputs, source for inputs. */
    private static AudioDeviceInfo device(int type) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mRole",
                type == TYPE_BUILTIN_MIC ? AudioPort.ROLE_SOURCE : AudioPort.ROLE_SINK);
        return device;
    }

    private void outputs(int... types) {
        List<AudioDeviceInfo> list = new ArrayList<>();
        for (int type : types) list.add(device(type));
        audio.setOutputDevices(list);
    }

    private JSONObject call(String method) throws Exception {
        return host.reply(host.post("AudioRoute", method, new JSONObject()));
    }

    private JSONObject state() throws Exception {
        return call("getState").getJSONObject("data");
    }

    @Test
    public void getStateListsOutputsAndReadsTheAudioService() throws Exception {
        outputs(TYPE_BUILTIN_SPEAKER, TYPE_BLUETOOTH_A2DP, TYPE_WIRED_HEADSET);
        audio.setStreamVolume(7);
        audio.setIsStreamMute(AudioManager.STREAM_MUSIC, true);
        JSONObject state = state();
        JSONArray out = state.getJSONArray("outputs");
        assertEquals(3, out.length());
        assertEquals("{\"type\":\"BUILTIN_SPEAKER\",\"name\":\"robolectric\",\"isBluetooth\":false,\"isWired\":false,\"isSpeaker\":true}",
                out.getJSONObject(0).toString());
        assertTrue(out.getJSONObject(1).getBoolean("isBluetooth"));
        assertTrue(out.getJSONObject(2).getBoolean("isWired"));
        assertEquals(7, state.getInt("musicVolume"));
        assertEquals(15, state.getInt("maxVolume"));
        assertTrue(state.getBoolean("muted"));
        assertEquals("NORMAL", state.getString("mode"));
        assertFalse(state.getBoolean("sco"));
        assertEquals("WIRED_HEADSET", state.getString("active"));
        assertEquals("—", state.getString("focus"));
    }

    @Test
    public void activeRouteGoesByRankAndTheFirstFoundWinsATie() throws Exception {
        outputs();
        assertEquals("unknown", state().getString("active"));
        outputs(TYPE_BUILTIN_EARPIECE);
        assertEquals("BUILTIN_EARPIECE", state().getString("active"));
        outputs(TYPE_BUILTIN_EARPIECE, TYPE_BUILTIN_SPEAKER);
        assertEquals("BUILTIN_SPEAKER", state().getString("active"));
        outputs(TYPE_BUILTIN_SPEAKER, TYPE_HEARING_AID);
        assertEquals("HEARING_AID", state().getString("active"));
        outputs(TYPE_BLUETOOTH_SCO, TYPE_USB_DEVICE, TYPE_BLUETOOTH_A2DP);
        assertEquals("USB_DEVICE", state().getString("active"));
        outputs(TYPE_USB_HEADSET, TYPE_WIRED_HEADPHONES);
        assertEquals("USB_HEADSET", state().getString("active"));
    }

    @Test
    public void requestFocusAnswersGrantedOrDenied() throws Exception {
        assertTrue(call("requestFocus").getJSONObject("data").getBoolean("granted"));
        assertEquals("HELD", state().getString("focus"));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(call("requestFocus").getJSONObject("data").getBoolean("granted"));
        assertEquals("DENIED", state().getString("focus"));
    }

    @Test
    public void abandonFocusReleasesTheSameRequest() throws Exception {
        call("requestFocus");
        assertTrue(call("abandonFocus").getBoolean("success"));
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        assertEquals("—", state().getString("focus"));
    }

    @Test
    public void focusChangeReachesListenersAndGetState() throws Exception {
        String listener = host.post("AudioRoute", "addListener", new JSONObject().put("eventName", "focusChange"));
        call("requestFocus");
        AudioManager.OnAudioFocusChangeListener system = audio.getLastAudioFocusRequest().listener;
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.run();
        assertEquals("{\"change\":\"LOSS\"}", host.reply(listener).getJSONObject("data").toString());
        assertEquals("LOSS", state().getString("focus"));
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        host.run();
        assertEquals("FOCUS_3", host.reply(listener).getJSONObject("data").getString("change"));
    }

    @Test
    public void routeChangedSendsSinksOnlyAndStopsAfterDestroy() throws Exception {
        outputs(TYPE_BUILTIN_SPEAKER);
        String listener = host.post("AudioRoute", "addListener", new JSONObject().put("eventName", "routeChanged"));
        AudioDeviceInfo headset = device(TYPE_WIRED_HEADSET);
        audio.addOutputDevice(headset, true);
        host.run();
        JSONObject event = host.reply(listener).getJSONObject("data");
        assertEquals("added", event.getString("reason"));
        assertEquals("WIRED_HEADSET", event.getJSONArray("devices").getJSONObject(0).getString("type"));
        assertEquals("WIRED_HEADSET", event.getString("active"));

        audio.addInputDevice(device(TYPE_BUILTIN_MIC), true);
        host.run();
        assertEquals(0, host.reply(listener).getJSONObject("data").getJSONArray("devices").length());

        audio.removeOutputDevice(headset, true);
        host.run();
        event = host.reply(listener).getJSONObject("data");
        assertEquals("removed", event.getString("reason"));
        assertEquals("BUILTIN_SPEAKER", event.getString("active"));

        call("requestFocus");
        host.controller.pause().stop().destroy();
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        assertTrue(((Set<?>) ReflectionHelpers.getField(audio, "audioDeviceCallbacks")).isEmpty());
    }
}

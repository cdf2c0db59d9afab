/*
 * Exposes Android audio output routing and audio focus to JavaScript as a Capacitor plugin. load
 * fetches the AudioManager and registers a device callback that pushes "routeChanged" events,
 * while getState returns a snapshot of output devices, music volume, mode, SCO and the last known
 * focus state. requestFocus and abandonFocus take and release media focus through one lazily
 * created listener, which also pushes "focusChange" events. The lastFocus field is shared:
 * requestFocus, abandonFocus and the listener write it, and getState reads it. If the AudioManager
 * is unavailable, every method falls back to fixed defaults, and handleOnDestroy unregisters the
 * callback and releases focus.
 */
package com.oblafen.breather.audioroute;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "AudioRoute")
public class AudioRoutePlugin extends Plugin {

    /**
     * Stays null when the system service is missing, so every public path checks it; isMusicMuted
     * is only reached after such a check.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Only built on API 26 and up, and kept so abandoning focus can pass the same request object
     * that was granted.
     */
    private AudioFocusRequest focusRequest;
    private AudioDeviceCallback deviceCallback;

    /** Last focus state reported by getState. */
    private volatile String lastFocus = "—";

    @Override
    public void load() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Returning here leaves deviceCallback null, which handleOnDestroy checks before
        // unregistering.
        if (audioManager == null) return;

        deviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                emitChange("added", addedDevices);
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                emitChange("removed", removedDevices);
            }
        };
        // A null handler delivers device callbacks on the main looper.
        audioManager.registerAudioDeviceCallback(deviceCallback, null);
    }

    @Override
    protected void handleOnDestroy() {
        if (audioManager != null && deviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
        }
        if (audioManager != null && focusListener != null) {
            // Mirrors abandonFocus: the request-based release needs the stored request, otherwise
            // the listener-based call is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    }

    // ---------------- plugin methods ----------------

    @PluginMethod
    public void getState(PluginCall call) {
        JSObject ret = new JSObject();
        JSArray outputs = new JSArray();

        if (audioManager != null) {
            // With no outputs the array is simply empty.
            for (AudioDeviceInfo d : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                outputs.put(describe(d));
            }
            ret.put("musicVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            ret.put("maxVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ret.put("muted", isMusicMuted());
            ret.put("mode", modeName(audioManager.getMode()));
            ret.put("sco", audioManager.isBluetoothScoOn());
        } else {
            // -1 marks volumes as unavailable rather than zero, which the caller could read as
            // muted.
            ret.put("musicVolume", -1);
            ret.put("maxVolume", -1);
            ret.put("muted", false);
            ret.put("mode", "none");
            ret.put("sco", false);
        }

        ret.put("outputs", outputs);
        // currentActive handles a missing manager itself and yields "unknown".
        ret.put("active", currentActive());
        ret.put("focus", lastFocus);
        call.resolve(ret);
    }

    @PluginMethod
    public void requestFocus(PluginCall call) {
        JSObject ret = new JSObject();
        if (audioManager == null) {
            ret.put("granted", false);
            call.resolve(ret);
            return;
        }
        // The listener is created once and reused, so the legacy abandon call can match the
        // listener that requested focus.
        ensureFocusListener();
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Each call builds a new request and replaces the stored one, so abandonFocus only
            // releases the most recent request.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attrs)
                    .setOnAudioFocusChangeListener(focusListener)
                    .setWillPauseWhenDucked(false)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any result other than granted, including a failed request, is reported as "DENIED".
        boolean granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        lastFocus = granted ? "HELD" : "DENIED";
        ret.put("granted", granted);
        call.resolve(ret);
    }

    @PluginMethod
    public void abandonFocus(PluginCall call) {
        if (audioManager != null && focusListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
        // Reset even when no focus was held or the manager is missing.
        lastFocus = "—";
        call.resolve();
    }

    // ---------------- internals ----------------

    private void ensureFocusListener() {
        if (focusListener != null) return;
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Overwrites the state from requestFocus, so after an interruption getState
                // reports, for example, "LOSS_TRANSIENT" instead of "HELD".
                lastFocus = focusName(focusChange);
                JSObject ev = new JSObject();
                ev.put("change", lastFocus);
                notifyListeners("focusChange", ev);
            }
        };
    }

    private String focusName(int c) {
        switch (c) {
            case AudioManager.AUDIOFOCUS_LOSS: return "LOSS";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: return "LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: return "LOSS_TRANSIENT_CAN_DUCK";
            case AudioManager.AUDIOFOCUS_GAIN: return "GAIN";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: return "GAIN_TRANSIENT";
            // Codes not listed appear numerically; for example, a GAIN_TRANSIENT_MAY_DUCK change
            // (3) arrives as "FOCUS_3".
            default: return "FOCUS_" + c;
        }
    }

    private void emitChange(String reason, AudioDeviceInfo[] devs) {
        JSObject ev = new JSObject();
        JSArray arr = new JSArray();
        // Only sinks are kept, so input-only devices such as microphones are dropped, and the
        // event still fires with an empty list.
        for (AudioDeviceInfo d : devs) {
            if (d.isSink()) arr.put(describe(d));
        }
        ev.put("reason", reason);
        ev.put("devices", arr);
        // Re-read from the current device list, so it already reflects the addition or removal.
        ev.put("active", currentActive());
        notifyListeners("routeChanged", ev);
    }

    /** Type name of the highest-priority output device. */
    private String currentActive() {
        if (audioManager == null) return "unknown";
        AudioDeviceInfo[] outs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        int bestRank = -1;
        String best = "unknown";
        for (AudioDeviceInfo d : outs) {
            int rank = routePriority(d.getType());
            // A strict comparison keeps the first device of the top rank. For speaker (1) then
            // wired headset (3), the result is WIRED_HEADSET. Rank 0 still beats -1, so "unknown"
            // is returned only when there are no outputs.
            if (rank > bestRank) {
                bestRank = rank;
                best = typeName(d.getType());
            }
        }
        return best;
    }

    private JSObject describe(AudioDeviceInfo d) {
        int t = d.getType();
        JSObject o = new JSObject();
        o.put("type", typeName(t));
        String pn = "";
        // Any failure reading the product name leaves the name as an empty string instead of
        // failing the whole call.
        try {
            CharSequence c = d.getProductName();
            if (c != null) pn = c.toString();
        } catch (Throwable ignored) { }
        o.put("name", pn);
        o.put("isBluetooth", isBluetooth(t));
        o.put("isWired", isWired(t));
        o.put("isSpeaker", t == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        return o;
    }

    private boolean isMusicMuted() {
        try {
            return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        } catch (Throwable t) {
            // If the mute query throws, a music volume of 0 is treated as muted.
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        }
    }

    /** Higher rank wins when multiple routes exist: wired, then Bluetooth, then the built-in speaker. */
    private int routePriority(int t) {
        // For example, with Bluetooth A2DP and a USB headset both connected, the USB headset wins
        // with 3 against 2.
        if (isWired(t)) return 3;
        if (isBluetooth(t)) return 2;
        if (t == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) return 1;
        return 0;
    }

    /**
     * Hearing aids count as Bluetooth here, both for the isBluetooth flag and for rank 2.
     */
    private boolean isBluetooth(int t) {
        return t == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || t == AudioDeviceInfo.TYPE_HEARING_AID;
    }

    /**
     * Any USB device counts as wired, so it outranks Bluetooth.
     */
    private boolean isWired(int t) {
        return t == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || t == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || t == AudioDeviceInfo.TYPE_USB_HEADSET
                || t == AudioDeviceInfo.TYPE_USB_DEVICE;
    }

    private String modeName(int m) {
        switch (m) {
            case AudioManager.MODE_NORMAL: return "NORMAL";
            case AudioManager.MODE_RINGTONE: return "RINGTONE";
            case AudioManager.MODE_IN_CALL: return "IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION: return "IN_COMMUNICATION";
            case AudioManager.MODE_CALL_SCREENING: return "CALL_SCREENING";
            // Unlisted modes are reported as "MODE_" followed by the number.
            default: return "MODE_" + m;
        }
    }

    private String typeName(int t) {
        switch (t) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "BUILTIN_SPEAKER";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "BUILTIN_EARPIECE";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "WIRED_HEADPHONES";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "WIRED_HEADSET";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "BLUETOOTH_A2DP";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "BLUETOOTH_SCO";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "USB_HEADSET";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "USB_DEVICE";
            case AudioDeviceInfo.TYPE_HEARING_AID: return "HEARING_AID";
            // Unlisted types appear as "TYPE_" followed by the number, and routePriority gives
            // them rank 0.
            default: return "TYPE_" + t;
        }
    }
}

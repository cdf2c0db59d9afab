package com.oblafen.breather;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): starts MainActivity and posts each call of the file named by
 * -Dcalls, one JSON object a line, printing each message that the bridge sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("MainActivity started; plugins: AudioRoute, ClipboardPatterns, PhoneAuth");
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            JSONObject call = new JSONObject(line);
            // A call without options gets the bridge's default, an empty object.
            String callbackId = host.post(call.getString("pluginId"), call.getString("methodName"),
                    call.optJSONObject("options"));
            System.out.println("> " + callbackId + " " + line);
            // Pages that the app opens (the sign-in SDK's) are shown, as the system would.
            while (host.launchStarted() != null) { }
            for (; printed < host.received.size(); printed++) {
                System.out.println("< " + host.received.get(printed));
            }
        }
    }
}

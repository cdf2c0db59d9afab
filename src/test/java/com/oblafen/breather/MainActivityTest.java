package com.oblafen.breather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheThreePluginsOnTheBridge() throws Exception {
        AppHost host = new AppHost();
        for (String[] call : new String[][] {
            {"AudioRoute", "getState"}, {"ClipboardPatterns", "detectProbableWebURL"}, {"PhoneAuth", "isAvailable"}}) {
            JSONObject reply = host.reply(host.post(call[0], call[1], new JSONObject()));
            assertTrue(call[0], reply.getBoolean("success"));
        }
        JSONObject unknown = host.reply(host.post("Nowhere", "getState", new JSONObject()));
        assertFalse(unknown.getBoolean("success"));
        assertEquals("unable to find plugin : Nowhere", unknown.getJSONObject("error").getString("message"));
    }

    @Test
    public void everyResourceOfTheCommittedRClassesResolvesUnderItsId() throws Exception {
        AppHost host = new AppHost();
        Resources res = host.activity.getResources();
        for (Class<?> r : new Class<?>[] {R.class, com.calnovo.mediasession.R.class,
            com.oblafen.breather.plugins.phoneauth.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getFields()) {
                    int id = field.getInt(null);
                    assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                }
            }
        }
        assertEquals(R.mipmap.ic_launcher, host.activity.getApplicationInfo().icon);
        assertTrue(res.getDrawable(R.drawable.splash, null) != null);
    }
}

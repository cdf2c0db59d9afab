package com.oblafen.breather.plugins.clipboardpatterns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.oblafen.breather.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClipboardPatternsPluginTest {
    private AppHost host;
    private ClipboardManager clipboard;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private boolean detect() throws Exception {
        return host.reply(host.post("ClipboardPatterns", "detectProbableWebURL", new JSONObject()))
                .getJSONObject("data").getBoolean("probableWebURL");
    }

    /** A text clip whose classification is complete with this "url" score. */
    private void classifiedText(float url) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "example"));
        ClipDescription description = clipboard.getPrimaryClipDescription();
        description.setConfidenceScores(Map.of("url", url));
        description.setClassificationStatus(ClipDescription.CLASSIFICATION_COMPLETE);
    }

    @Test
    public void detectProbableWebURLAnswersFromTheClipDescription() throws Exception {
        assertFalse(detect());
        clipboard.setPrimaryClip(new ClipData(new ClipDescription("picture", new String[] {"image/png"}),
                new ClipData.Item(Uri.parse("content://pictures/1"))));
        assertFalse(detect());
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "example"));
        assertTrue(detect());
    }

    @Test
    public void aCompleteClassificationCountsAsURLFromHalf() throws Exception {
        classifiedText(0.5F);
        assertTrue(detect());
        classifiedText(0.49F);
        assertFalse(detect());
    }
}

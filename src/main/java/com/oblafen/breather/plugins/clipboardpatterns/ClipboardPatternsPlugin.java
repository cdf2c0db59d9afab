/*
 * Reports to the JS side whether the clipboard's primary clip is probably a web address, using
 * only the clip's description and never its content. A missing clipboard, a missing clip or a
 * non-text clip answers false. On Android 12 and later the system classifier's URL confidence
 * decides, and before that every text clip answers true.
 */
package com.oblafen.breather.plugins.clipboardpatterns;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "ClipboardPatterns")
public class ClipboardPatternsPlugin extends Plugin {

    // Android 12+ 系统分类器给出的 URL 置信度(0~1)达到该阈值才视为网址
    private static final float URL_CONFIDENCE_THRESHOLD = 0.5F;

    @PluginMethod
    public void detectProbableWebURL(PluginCall call) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription description = (clipboard == null) ? null : clipboard.getPrimaryClipDescription();
        JSObject result = new JSObject();
        // Both a missing clipboard service and an empty clipboard reach this check as a null
        // description.
        if (description == null || !description.hasMimeType("text/*")) {
            result.put("probableWebURL", false);
            call.resolve(result);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 只读 description(MIME / 分类状态 / 置信度),不读剪贴板内容本身
            if (description.getClassificationStatus() == ClipDescription.CLASSIFICATION_COMPLETE) {
                // The comparison is inclusive: a score of 0.5 gives true and 0.49 gives false.
                result.put("probableWebURL", description.getConfidenceScore("url") >= URL_CONFIDENCE_THRESHOLD);
            } else {
                // 分类尚未完成,拿不到置信度,保守地按可能是网址处理
                result.put("probableWebURL", true);
            }
            call.resolve(result);
            return;
        }
        // Older Android versions have no classifier, so any text clip is reported as a possible
        // URL.
        result.put("probableWebURL", true);
        call.resolve(result);
    }
}

/*
 * Copies text to the system clipboard through the application context from Utils.getApp(), as a
 * plain-text clip labelled "text" that replaces the current primary clip.
 */
package cn.jalvozo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class ClipboardUtils {

    /**
     * Copies the text to the system clipboard.
     */
    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}

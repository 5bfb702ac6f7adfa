/*
 * Parses an HTML string into styled text, using the Html.fromHtml form that the running Android
 * version offers.
 */
package com.dorrolor.smslibrary.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class HtmlUtils {

    public static Spanned toSpanned(String htmlString){
        if (Build.VERSION.SDK_INT >= 24)
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(htmlString);
    }
}

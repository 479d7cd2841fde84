/*
 * Concatenates objects into strings, with or without a separator, and checks email syntax against
 * the platform email pattern.
 */
package com.soldador.support.util;

import android.text.TextUtils;
import android.util.Patterns;

public class Str {
    public static String s(Object... aFormatArgs) {
        StringBuilder sb = new StringBuilder();
        for(Object ar : aFormatArgs) {
            // StringBuilder.append turns a null element into "null".
            sb.append(ar);
        }
        return sb.toString();
    }

    public static String join(String aSeparator, Object... aJoinPieces) {
        // Null or empty input yields an empty string; a null or empty separator falls back to
        // plain concatenation.
        if(aJoinPieces != null && aJoinPieces.length != 0) {
            if(TextUtils.isEmpty(aSeparator)) {
                return Str.s(aJoinPieces);
            } else {
                StringBuilder sb = new StringBuilder();
                // Appends the separator after every piece but the last, so ("-", a, b, c) gives
                // "a-b-c".
                for(int index = 0;index < aJoinPieces.length -1;index++) {
                    sb.append(aJoinPieces[index]);
                    sb.append(aSeparator);
                }
                sb.append(aJoinPieces[aJoinPieces.length -1]);
                return sb.toString();
            }
        } else {
            return "";
        }
    }

    public static boolean isValidEmail(CharSequence aTarget) {
        return !TextUtils.isEmpty(aTarget) && Patterns.EMAIL_ADDRESS.matcher(aTarget).matches();
    }
}

/*
 * Builds explicit Intents to a target class, optionally with extras given as alternating key/value
 * arguments. Both public overloads delegate to one private builder, which checks the pairs and
 * adds each through the typed putExtra matching its value.
 */
package com.soldador.global;

import android.content.Context;
import android.content.Intent;

import com.soldador.support.log.StLog;

public class StIntent {
    
    public static Intent genIntent(Context context, Class targetClass) {
        return genStIntent(context, targetClass, null);
    }
    
    public static Intent genIntent(Context context, Class targetClass, Object... keyValExtras) {
        return genStIntent(context, targetClass, keyValExtras);
    }
    
    private static Intent genStIntent(Context context, Class targetClass, Object[] keyValExtras) {
        Intent intent = new Intent(context, targetClass);
        // A zero-argument varargs call passes an empty array, not null, and also returns the bare
        // intent because the loop then runs zero times.
        if (keyValExtras == null) return intent; 
        // Odd lengths, e.g. {"id", 5, "flag"}, are rejected before any extra is added.
        if (keyValExtras.length % 2 != 0) {
            throw new IllegalArgumentException("keyValExtras Array must have a length dividable by 2.");
        }
        for (int i = 0; i < keyValExtras.length; i = i + 2) {
            StLog.log(StIntent.class, "i:", i, "keyValExtras[i]", keyValExtras[i], "keyValExtras[i + 1]", keyValExtras[i + 1]);
            if (!(keyValExtras[i] instanceof String)) {
                throw new IllegalArgumentException("Object at index '" + i + "' is not a String.");
            }
            // A null value, or any type other than String, Boolean or Integer, falls through to
            // the exception.
            if (keyValExtras[i + 1] instanceof String) {
                intent.putExtra((String) keyValExtras[i], (String) keyValExtras[i+1]);
            } else if (keyValExtras[i + 1] instanceof Boolean) {
                intent.putExtra((String) keyValExtras[i], (Boolean) keyValExtras[i+1]);
            } else if (keyValExtras[i + 1] instanceof Integer) {
                intent.putExtra((String) keyValExtras[i], (Integer) keyValExtras[i+1]);
            } else {
                throw new IllegalArgumentException("Object value type not supported.");
            }
        } 
        return intent;
    }

}

/*
 * String keys for stored state; MAIN_CANVAS_ACTIVE_VIEW is the only key so far.
 */
package com.soldador.statik.constant;

public class SoldadorState {
    
    public static final class Key {
        public static final String MAIN_CANVAS_ACTIVE_VIEW = "main_canvas_active_view";
    }
    
}

/*
 * Lazily creates one shared StPo; synchronized get() keeps concurrent first calls from creating
 * two.
 */
package com.soldador.global.stpo;

public class Ton {
    
    private static StPo singleTon;
    
    public static synchronized StPo get() {
        if (singleTon == null) {
            singleTon = new StPo();
        }
        return singleTon;
    }

}

/*
 * Lets a sleek be added to or removed from whatever holds it.
 */
package com.soldador.lib.sleek;

/**
 * Holder of sleeks: a composite sleek or the canvas itself.
 */
public interface SleekParent {

    void addSleek(Sleek sleek);

    void removeSleek(Sleek sleek);
}

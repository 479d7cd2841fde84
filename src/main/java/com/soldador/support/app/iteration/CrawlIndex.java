/*
 * Mutable int holder, starting at -1, that lambdas write a found index into.
 */
package com.soldador.support.app.iteration;

public class CrawlIndex {
    public int index = -1;
}

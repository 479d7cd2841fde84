/*
 * Result handed to an InputEditorDialog callback: the typed text and whether input was canceled.
 */
package com.soldador.ui.kids.search;

public class InputEditorCallback {
    public final String text;
    public final boolean canceled;
    public InputEditorCallback(String text, boolean canceled) {
        this.text = text;
        this.canceled = canceled;
    }
}

package app.core;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a serial number in capitals while it is typed; the text itself keeps what was typed.
 */
public class SerialNumberTransformation extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
